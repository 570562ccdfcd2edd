// Stand-in for the Fragmentation library (me.yokeyword.fragmentation, androidx flavour, not served
// here): an androidx Fragment with start/pop on its FragmentManager's back stack, several roots in
// one container, and visibility callbacks (onSupportVisible/Invisible, onLazyInitView once).
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SupportFragment extends Fragment implements ISupportFragment {

    protected FragmentActivity _mActivity;

    private boolean supportVisible;
    private boolean lazyInitDone;
    private Bundle savedState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = requireActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchSupportVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchSupportVisible(!hidden);
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    @Override
    public void onSupportVisible() {
    }

    @Override
    public void onSupportInvisible() {
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    /** Adds to over this fragment, in the same container and FragmentManager, hiding this one. */
    public void start(ISupportFragment to) {
        FragmentManager fm = getParentFragmentManager();
        // Adds and hides with no animation. Fragmentation animates start and pop with its default
        // vertical animator unless another is set.
        fm.beginTransaction()
                .hide(this)
                .add(getId(), (Fragment) to)
                .addToBackStack(to.getClass().getName())
                .commit();
        fm.executePendingTransactions();
    }

    /** Pops the top of this fragment's back stack (the page started last); no-op once removed. */
    public void pop() {
        if (isAdded()) {
            getParentFragmentManager().popBackStackImmediate();
        }
    }

    /** Adds all fragments to containerId of the child FragmentManager; only showPosition is shown. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... fragments) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = (Fragment) fragments[i];
            ft.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) {
                ft.hide(fragment);
            }
        }
        ft.commitNowAllowingStateLoss();
    }

    /** Shows show and hides hide, both children loaded by loadMultipleRootFragment. */
    public void showHideFragment(ISupportFragment show, ISupportFragment hide) {
        if (show == hide) {
            return;
        }
        getChildFragmentManager().beginTransaction()
                .show((Fragment) show)
                .hide((Fragment) hide)
                .commitNowAllowingStateLoss();
    }

    /** Visible = resumed, not hidden and the parent SupportFragment (if any) visible. */
    private void dispatchSupportVisible(boolean visible) {
        if (visible == supportVisible) {
            return;
        }
        if (visible && (!isResumed() || isHidden() || !isParentSupportVisible())) {
            return;
        }
        supportVisible = visible;
        if (visible) {
            if (!lazyInitDone) {
                lazyInitDone = true;
                onLazyInitView(savedState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment && !child.isHidden()) {
                ((SupportFragment) child).dispatchSupportVisible(visible);
            }
        }
    }

    private boolean isParentSupportVisible() {
        Fragment parent = getParentFragment();
        return !(parent instanceof SupportFragment) || ((SupportFragment) parent).supportVisible;
    }
}
