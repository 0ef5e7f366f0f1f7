package cn.norrovia.utils;

/**
 * DialogUtil under another name.
 */
public class DialogHelper extends DialogUtil {

    public interface OnButtonClickListener extends ClickListener {
    }
}
