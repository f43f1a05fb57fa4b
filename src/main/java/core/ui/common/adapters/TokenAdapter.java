package core.ui.common.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbetro.bankotp.R;
import com.zalbetro.bankotp.application.AppSettings;
import com.zalbetro.bankotp.helper.Utility;

import java.util.List;

import app.listener.OnMenuItemClickListener;
import app.otp.core.model.Card;

/**
 * The saved tokens of the main screen: bank name and card number or user name, with buttons
 * for the one-time password, the details and removing; a click hands on the view and its token
 */
public final class TokenAdapter extends RecyclerView.Adapter<TokenAdapter.TokenViewHolder> {
    private final List<Card> tokens;
    private final OnMenuItemClickListener listener;

    public TokenAdapter(List<Card> tokens, OnMenuItemClickListener listener) {
        this.tokens = tokens;
        this.listener = listener;
    }

    /**
     * drops the tokens it holds
     */
    public void reset() {
        this.tokens.clear();
    }

    @Override
    public TokenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TokenViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_token, parent, false));
    }

    @Override
    public void onBindViewHolder(TokenViewHolder holder, int position) {
        final Card card = this.tokens.get(position);
        holder.title.setText(TextUtils.equals(AppSettings.language, "FA") ? card.getBankName() : card.getBankNameEn());
        holder.value.setText(TextUtils.isEmpty(card.getBankUid()) ? card.getMobileNo()
                : TextUtils.join(" - ", Utility.splitIntoChunks(card.getBankUid(), 4)));
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, card);
            }
        };
        holder.passwordButton.setOnClickListener(click);
        holder.detailButton.setOnClickListener(click);
        holder.removeButton.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return this.tokens.size();
    }

    public static final class TokenViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView value;
        final View passwordButton;
        final View detailButton;
        final View removeButton;

        TokenViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.title);
            this.value = view.findViewById(R.id.channel_val);
            this.passwordButton = view.findViewById(R.id.password_btn);
            this.detailButton = view.findViewById(R.id.detaile_btn);
            this.removeButton = view.findViewById(R.id.remove_btn);
        }
    }
}
