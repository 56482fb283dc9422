/*
 * Pairs a name with a scope and can strip a trailing environment marker from the name, returning a
 * new instance with the scope unchanged.
 */
package ifac.td.taxi.billing.model.environment;

public class EnvironmentScopedName {

    private final String name;
    private final String scope;

    public EnvironmentScopedName(String name, String scope) {
        this.name = name;
        this.scope = scope;
    }

    private boolean isDevSuffix() {
        return name.endsWith("@dev");
    }

    private boolean isTstSuffix() {
        return name.endsWith("@tst");
    }

    private boolean isVrfSuffix() {
        return name.endsWith("@vrf");
    }

    public String getName() {
        return name;
    }

    public String getScope() {
        return scope;
    }

    public EnvironmentScopedName stripEnvironmentSuffix() {
        String strippedName = name;
        if (isDevSuffix() || isTstSuffix() || isVrfSuffix()) {
            strippedName = name.substring(0, name.lastIndexOf("@"));
        }
        return new EnvironmentScopedName(strippedName, scope);
    }
}
