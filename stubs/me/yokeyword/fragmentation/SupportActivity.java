// Stand-in for the Fragmentation library (me.yokeyword.fragmentation, androidx flavour, not served
// here): an AppCompatActivity whose Back goes first to the top visible ISupportFragment.
package me.yokeyword.fragmentation;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class SupportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!dispatchBackPressed(getSupportFragmentManager())) {
                    onBackPressedSupport();
                }
            }
        });
    }

    /** Back that no fragment handled: pops the activity's fragment back stack, else finishes. */
    public void onBackPressedSupport() {
        FragmentManager fm = getSupportFragmentManager();
        // Pops while the back stack holds any entry. Fragmentation pops only when it holds more
        // than one, since its root fragment is an entry too, and otherwise finishes the activity.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        } else {
            finish();
        }
    }

    /**
     * Offers Back to the top visible ISupportFragment of fm, innermost (child stacks) first, then
     * to its parents; true when one of them handled it.
     */
    static boolean dispatchBackPressed(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof ISupportFragment && fragment.isAdded() && !fragment.isHidden()) {
                return dispatchBackPressed(fragment.getChildFragmentManager())
                        || ((ISupportFragment) fragment).onBackPressedSupport();
            }
        }
        return false;
    }
}
