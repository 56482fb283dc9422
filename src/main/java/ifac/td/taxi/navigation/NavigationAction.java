/*
 * Contract for a screen transition that needs only a Context to run.
 */
package ifac.td.taxi.navigation;

import android.content.Context;
import android.support.annotation.NonNull;

public interface NavigationAction {

    void navigate(@NonNull Context context);
}
