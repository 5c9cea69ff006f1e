package com.torreza.oncallsms.Receiver;

/**
 * An app the user picked, as saved by Gson in the "apps_list2" JSON list. Two entries are the same
 * app when their package names are equal, so the saved list, the screen and the services agree.
 */
public class ApplicationInfo {

    private String name;
    private String packageName;

    public ApplicationInfo(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApplicationInfo)) return false;
        String other = ((ApplicationInfo) o).packageName;
        return packageName == null ? other == null : packageName.equals(other);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }
}
