/*
 * Contract for a loaded ad: supplies its view and releases it through destory.
 */
package cc.evrofen.sdk;

import android.view.View;

import androidx.annotation.Keep;

@Keep
public interface AdResource {
    View getView();

    @Keep
    void destory();
}
