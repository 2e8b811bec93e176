// Stand-in for the device framework's IHwActivityNotifierEx: the callback the activity manager calls with an event
// bundle.
package com.hihonor.android.app;

import android.os.Bundle;

public abstract class IHwActivityNotifierEx {
    public IHwActivityNotifierEx() {
    }

    public abstract void call(Bundle extras);
}
