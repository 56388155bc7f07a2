/*
 * Replaces the fragment in a container. The new fragment either joins the back stack under its tag
 * or, before the commit, the stack is emptied so the new fragment becomes the root.
 */
package com.evlavan.live.weather.forecast.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentNavigator {

    public static void replaceFragment(Fragment fragment, boolean addToBackStack, String tag, FragmentManager fragmentManager, int containerViewId) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerViewId, fragment, tag);
        if (addToBackStack) {
            // Adding under the tag lets a later pop by that name return to this state.
            fragmentTransaction.addToBackStack(tag);
        } else {
            clearBackStack(fragmentManager);
        }
        fragmentTransaction.commit();
    }

    /**
     * Pops once per loop step while the index stays below the live entry count; if entries remain,
     * an inclusive pop with a null name then removes all of them.
     */
    public static void clearBackStack(FragmentManager fragmentManager) {
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
