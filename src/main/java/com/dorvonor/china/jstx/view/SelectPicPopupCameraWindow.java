package com.dorvonor.china.jstx.view;

import android.widget.PopupWindow;

/**
 * 选择头像来源（拍照 / 相册）的弹出窗口
 */
public class SelectPicPopupCameraWindow extends PopupWindow {
}
