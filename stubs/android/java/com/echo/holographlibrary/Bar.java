// Stand-in for HoloGraphLibrary's Bar (library not served), written from the app's calls.
package com.echo.holographlibrary;

public class Bar {
    private int mColor;
    private int mLabelColor;
    private String mName;
    private float mValue;

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getLabelColor() {
        return mLabelColor;
    }

    public void setLabelColor(int labelColor) {
        mLabelColor = labelColor;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        mValue = value;
    }
}
