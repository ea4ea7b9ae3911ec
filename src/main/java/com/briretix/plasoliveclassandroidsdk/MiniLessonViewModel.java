/*
 * Keeps the mini-lesson listener across the recording screen's recreation.
 */
package com.briretix.plasoliveclassandroidsdk;

import androidx.lifecycle.ViewModel;

import cn.briretix.upime.IMiniLessonListener;

public class MiniLessonViewModel extends ViewModel {
    public IMiniLessonListener listener;
}
