/*
 * Supplies pager pages that each show one drawable from the given id array as the background of a
 * plain View. The pager adds these views when pages are created and removes them when they are
 * destroyed.
 */
package com.gardevel.bcomposer.rhythm.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class ImageAdapter extends PagerAdapter {
    private Context myContext;
    private Integer[] mImageIds;
    private int size;

    public ImageAdapter(Context context, Integer[] _mImageIds) {
        this.myContext = context;
        // The page count is fixed when the adapter is built.
        size = _mImageIds.length;
        mImageIds = _mImageIds;
    }

    public int getCount() {
        return size;
    }


    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page object is the View itself, so an identity comparison is enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public Object instantiateItem(ViewGroup container, final int position) {
        View v = new View(myContext);
        v.setBackgroundResource(mImageIds[position]);
        container.addView(v, 0);
        return v;
    }

}
