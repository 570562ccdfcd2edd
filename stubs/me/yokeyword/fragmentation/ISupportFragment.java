// Stand-in for the Fragmentation library (me.yokeyword.fragmentation, androidx flavour, not served
// here): what SupportActivity and SupportFragment call on a fragment of the stack.
package me.yokeyword.fragmentation;

import android.os.Bundle;

/**
 * Declares only these four methods. Fragmentation's ISupportFragment also has its delegate,
 * animation, fragment-result and start methods.
 */
public interface ISupportFragment {

    /** Back was pressed while this fragment is the top visible one; true when it handled it. */
    boolean onBackPressedSupport();

    /** The fragment became visible to the user (resumed, shown, parent visible). */
    void onSupportVisible();

    /** The fragment stopped being visible to the user. */
    void onSupportInvisible();

    /** Called once, the first time the fragment is visible. */
    void onLazyInitView(Bundle savedInstanceState);
}
