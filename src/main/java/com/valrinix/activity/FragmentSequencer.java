/*
 * Shows one fragment at a time in a container, tracked by an integer position. next and back move
 * the position by one. setFragment replaces the container's content with the subclass's
 * getFragment(position) and tags it with the position as a string. Asking for a position below 0
 * calls onBackFirstFragment and leaves position unchanged. Subclasses must set fragmentContainerId
 * before the first setFragment call.
 */
package com.valrinix.activity;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;

public abstract class FragmentSequencer extends PermissionsRequester {

    protected int position;
    protected int fragmentContainerId;

    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void setFragment(final int position) {
        // For example, back() at position 0 requests -1, so the subclass decides how to leave
        // instead of a fragment being shown.
        if (position < 0)
            onBackFirstFragment();
        else {
            this.position = position;
            getSupportFragmentManager().beginTransaction().replace(fragmentContainerId, getFragment(position), String.valueOf(position)).commit();
        }
    }

    protected Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(fragmentContainerId);
    }

    protected abstract Fragment getFragment(int position);

    protected abstract void onBackFirstFragment();

    protected void next() {
        setFragment(position + 1);
    }

    protected void back() {
        setFragment(position - 1);
    }

    public int getPosition() {
        return position;
    }
}
