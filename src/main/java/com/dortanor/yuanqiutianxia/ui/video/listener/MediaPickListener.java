/*
 * A picker reports a choice either as a list index or as the Media itself.
 */
package com.dortanor.yuanqiutianxia.ui.video.listener;

import com.dortanor.yuanqiutianxia.ui.video.entity.Media;

/**
 * 相册/文件列表的选择回调；onCameraClick为点击拍照格
 */
public interface MediaPickListener {
    void onSelectIndex(int index);

    void onSelectMedia(Media media);

    void onCameraClick();
}
