/*
 * Watches each touch on a RecyclerView before the view handles it and feeds it to a
 * GestureDetector, which turns a short touch over a child into onItemClick and a held touch into
 * onItemLongClick. The RecyclerView of the latest event is stored, because the long-press callback
 * receives only the MotionEvent and needs the view to find the child. No event is consumed, so
 * scrolling and the children's own handlers keep working.
 */
package com.melneria.photogifmaker.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a tap or a long press on a child of a RecyclerView, with the child and its adapter
 * position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickListener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }

    private ItemClickListener listener;
    private GestureDetector gestureDetector;
    private RecyclerView touchedView;

    public RecyclerItemClickListener(Context context, ItemClickListener itemClickListener) {
        listener = itemClickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true marks the lift of a short touch as a tap, which is the condition
                // onInterceptTouchEvent checks before reporting a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = touchedView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    listener.onItemLongClick(child, touchedView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        touchedView = view;
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // Returning false leaves the event with the RecyclerView, so this listener's onTouchEvent
        // is never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
