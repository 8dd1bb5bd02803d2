/*
 * An image view, 50 by 50 pixels by default, drawn as one segment of the snake. It keeps its
 * heading as an angle in sDir. setDir stores the angle and rotates the image about its centre,
 * while setVirDir only stores it, for segments whose image already faces the right way. getDir
 * maps the stored angle back to a direction.
 */
package com.example.eating;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

public class Slot extends AppCompatImageView {

    private float sDir = 0;
    private Handler handler;

    public Slot(Context context) {
        super(context);
        init();
    }

    public void setParent(ViewGroup parent) {
        parent.addView(this);
    }


    private void init() {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        if (layoutParams == null) {
            // A new view has no layout params yet, so it starts at 50 by 50 pixels until the
            // parent assigns others.
            layoutParams = new ViewGroup.LayoutParams(50, 50);
        }
        this.setLayoutParams(layoutParams);

        handler = new Handler(Looper.getMainLooper());
    }


    public void setRes(int resId) {

        // Posted to the main looper so callers on other threads can change the image.
        handler.post(()->setImageResource(resId));
    }

    public void setXY(float x, float y) {
        setX(x);
        setY(y);
    }

    public void setVirDir(Dir dir) {
        switch (dir) {
            case top:
                sDir = 0;
                break;
            case right:
                sDir = 90;
                break;
            case left:
                sDir = 270;
                break;
            case bottom:
                sDir = 180;
                break;
        }

    }

    public Dir getDir() {
        // Only the four right angles stored by the setters map back; any other value falls through
        // to top.
        int temp = (int) (sDir % 360);
        switch (temp) {
            case 0:
                return Dir.top;
            case 90:
                return Dir.right;
            case 180:
                return Dir.bottom;
            case 270:
                return Dir.left;
        }
        return Dir.top;
    }


    public void setDir(Dir dir) {

        switch (dir) {
            case top:
                sDir = 0;
                break;
            case right:
                sDir = 90;
                break;
            case left:
                sDir = 270;
                break;
            case bottom:
                sDir = 180;
                break;
        }
        // The pivot is the centre taken from the layout size, so a 50 by 50 slot turns about (25,
        // 25).
        float cX = this.getLayoutParams().width * 0.5f;
        float cY = this.getLayoutParams().height * 0.5f;

        setPivotX(cX);
        setPivotY(cY);
        setRotation(sDir);
    }


}
