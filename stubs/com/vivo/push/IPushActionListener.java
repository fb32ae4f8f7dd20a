// Stand-in for the Vivo push SDK's IPushActionListener: the answer to a push client request.
package com.vivo.push;

public interface IPushActionListener {
    /** state 0 (or 1) means done */
    void onStateChanged(int state);
}
