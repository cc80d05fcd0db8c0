package com.dranoro.animator.painting;

import android.util.Log;

import com.dranoro.animator.util.UtilTools;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Undo history of grid snapshots with the newest at the front. The front mirrors the current
 * canvas, so an undo needs at least two entries.
 */
public class StackManager{

    private ArrayDeque<int[][]> mStackColorLists;
    private final String TAG = "StackManager";
    private static final int BACK_STACK_SIZE = 55;
    private boolean skip_next_push;

    public StackManager() {
        mStackColorLists = new ArrayDeque<>();
        skip_next_push = false;
    }

    /**
     * Drops the current state and returns a copy of the one before it. skip_next_push marks that
     * the next push follows an undo.
     */
    public int[][] pop(){
        skip_next_push = true;
        if (mStackColorLists.size()>0){
            mStackColorLists.removeFirst();
            int[][] clone = UtilTools.cloneColorList(mStackColorLists.getFirst());
            Log.d(TAG, "pop(poll-remove)\tsize:" + mStackColorLists.size());
            return clone;
        }
        Log.d(TAG, "pop(peek-not remove)\tsize:" + mStackColorLists.size());
        return UtilTools.cloneColorList(mStackColorLists.getFirst());
    }

    public void push(int[][] colorlist){
        // A snapshot equal to the front is not stored and clears skip_next_push. Pushing the state
        // just returned by pop ends here.
        if (mStackColorLists.size()>0 && Arrays.deepEquals(colorlist, mStackColorLists.getFirst())){
            skip_next_push = false;
            Log.d(TAG, "frames equals");
            return;
        }

        int[][] clone = UtilTools.cloneColorList(colorlist);
        // After a pop, the first push that differs from the front is not stored and only resets
        // skip_next_push.
        if (!skip_next_push) {
            mStackColorLists.offerFirst(clone);
            Log.d(TAG, "push(push)\tsize:" + mStackColorLists.size());
        } else {
            skip_next_push = false;
            Log.d(TAG, "push(skip)\tsize:" + mStackColorLists.size());
        }

        // Keeps at most 55 snapshots by dropping the oldest one from the back.
        if (mStackColorLists.size()>BACK_STACK_SIZE) {
            mStackColorLists.removeLast();
            Log.d(TAG, "remove last\tsize:" + mStackColorLists.size());
        }

    }

    public void clear(){
        Log.d(TAG, "clear");
        mStackColorLists.clear();
    }

    public boolean isEmpty(){
        // With fewer than two entries there is no earlier state to return to.
        if (mStackColorLists.size()<2) {
            Log.d(TAG, "isEmpty(true)\tsize:" + mStackColorLists.size());
            return true;
        }
        Log.d(TAG, "isEmpty(false)\tsize:" + mStackColorLists.size());
        return false;
    }
}
