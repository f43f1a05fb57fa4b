package app.menu;

import android.annotation.SuppressLint;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.listener.OnMenuItemClickListener;
import app.model.MenuItem;

import com.zalbetro.bankotp.R;

import java.util.List;

public final class MenuAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<MenuItem> items;
    private final OnMenuItemClickListener listener;

    public
    MenuAdapter(
                final List<MenuItem> items,
                final OnMenuItemClickListener listener
                ) {

        super();

        this.items = items;
        this.listener = listener;
    }

    public static final OnMenuItemClickListener
    getListener(
                final MenuAdapter adapter
                ) {

        return adapter.listener;
    }


    // view type 1: plain item, view type 2: item with a switch
    @Override
    public RecyclerView.ViewHolder
    onCreateViewHolder(final ViewGroup parent,
                           final int viewType) {

        if (viewType == 1) {

            final View v = LayoutInflater.from(
            parent.getContext()).inflate(
                        R.layout.item_list_main_menu, parent, false);

            return new TextViewHolder(v);
        }

        if (viewType == 2) {

            final View v = LayoutInflater.from(
                    parent.getContext()).inflate(
                    R.layout.item_list_main_menu_checkbox, parent, false);

            return new CheckableViewHolder(v);
        }


        final View v = LayoutInflater.from(
                parent.getContext()).inflate(
                R.layout.item_list_main_menu, parent, false);

        return new TextViewHolder(v);
    }

    @Override
    public int
    getItemCount() {

        return this.items.size();
    }

    @Override
    public long
    getItemId(final int index) {

        return this.items.get(index).getTitle().hashCode();
    }

    @Override
    public int
    getItemViewType(final int index) {

        if (this.items.get(index).getSwitchKey() == null) {
            return 1;
        }

        return 2;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void
    onBindViewHolder(final RecyclerView.ViewHolder holder,
                         final int index) {
        final MenuItem item = this.items.get(index);
        if (holder instanceof CheckableViewHolder) {

            final CheckableViewHolder checkable = (CheckableViewHolder) holder;
            final AppCompatImageView iconView = checkable.getIconView();
            iconView.setImageResource(item.getIcon());

            TextView titleView = checkable.getTitleView();
            titleView.setText(item.getTitle());

            SwitchCompat switchView = checkable.getSwitchView();
            Boolean checked = item.getChecked();

            switchView.setChecked(checked);

            checkable.getClickView().setOnClickListener(
                    new View.OnClickListener() {
                @Override
                public final void
                onClick(final View view) {

                    MenuAdapter.getListener(
                            MenuAdapter.this).onItemClick(view, item.getId());
                }
            });
            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                @Override
                public final void
                onClick(final View view) {

                    MenuAdapter.getListener(
                            MenuAdapter.this).onItemClick(view, item.getId());
                }
            });
        }
        else if (holder instanceof TextViewHolder) {

            final TextViewHolder textHolder = (TextViewHolder) holder;
            final AppCompatImageView iconView = textHolder.getIconView();
            iconView.setImageResource(item.getIcon());

            final TextView titleView = textHolder.getTitleView();
            titleView.setText(item.getTitle());

            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                @Override
                public final void
                onClick(final View view) {

                    MenuAdapter.getListener(
                            MenuAdapter.this).onItemClick(view, item.getId());
                }
            });
        }
    }


    public static final class CheckableViewHolder
            extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final AppCompatImageView iconView;
        private final SwitchCompat switchView;
        private final View clickView;

        public
        CheckableViewHolder(final View view) {

            super(view);
            this.titleView = view.findViewById(R.id.title);
            this.iconView = view.findViewById(R.id.icon);
            this.switchView = view.findViewById(R.id.switchView);
            this.clickView = view.findViewById(R.id.onClickView);
        }

        public final AppCompatImageView
        getIconView() {
            return this.iconView;
        }

        public final View
        getClickView() {
            return this.clickView;
        }

        public final SwitchCompat
        getSwitchView() {
            return this.switchView;
        }

        public final TextView
        getTitleView() {
            return this.titleView;
        }
    }

    public static final class TextViewHolder
            extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final AppCompatImageView iconView;

        public
        TextViewHolder(final View view) {

            super(view);
            this.titleView = view.findViewById(R.id.title);
            this.iconView = view.findViewById(R.id.icon);
        }

        public final AppCompatImageView
        getIconView() {
            return this.iconView;
        }

        public final TextView
        getTitleView() {
            return this.titleView;
        }
    }
}
