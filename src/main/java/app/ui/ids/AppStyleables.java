package app.ui.ids;

// Hands on the styleable that aapt generates from res/values/attrs.xml (index 0 textFont, index 1 textUseDefaultColor).
public final class AppStyleables {
    public static final int[] PersianTextView = com.zalbetro.bankotp.R.styleable.PersianTextView;
}
