/*
 * Holds one address string and one port string per proxy scheme (HTTP, HTTPS, FTP, SOCKS), plus a
 * flag for using system settings. The String setters ignore null and store the value lowercased
 * and trimmed. The InetSocketAddress setters fill address and port together from the host name and
 * port number. Every field starts as an empty string or false, and no setter stores null, so
 * getters never return null. equals and hashCode cover all nine fields, so two configurations can
 * be compared directly.
 */
package viewer.display;

import java.net.InetSocketAddress;

/**
 * Data object reflecting proxy & proxy config file-related user preferences.
 */
public class ProxySettings {

    /**
     * Empty strings, not null, are the unset value for every address and port below, and a fresh
     * instance means no proxy and no system settings.
     */
    private boolean useSystemSettings = false;
    private String httpProxyAddress = "";
    private String httpProxyPort = "";
    private String httpsProxyAddress = "";
    private String httpsProxyPort = "";
    private String ftpProxyAddress = "";
    private String ftpProxyPort = "";
    private String socksProxyAddress = "";
    private String socksProxyPort = "";

    public boolean isUseSystemSettings() {
        return useSystemSettings;
    }

    public void setUseSystemSettings(boolean useSystemSettings) {
        this.useSystemSettings = useSystemSettings;
    }

    public String getHttpProxyAddress() {
        return httpProxyAddress;
    }

    public void setHttpProxyAddress(String httpProxyAddress) {
        // A null argument leaves the current value in place rather than clearing it. So when
        // ProxySettingsMapper passes a missing property key, the empty-string default survives.
        if (httpProxyAddress != null) {
            this.httpProxyAddress = normalize(httpProxyAddress);
        }
    }

    public String getHttpProxyPort() {
        return httpProxyPort;
    }

    public void setHttpProxyPort(String httpProxyPort) {
        // Ports are kept as text and normalized like host names, with no numeric check. For
        // example, " 8080 " is stored as "8080", and "abc" is kept as "abc".
        if (httpProxyPort != null) {
            this.httpProxyPort = normalize(httpProxyPort);
        }
    }

    public String getHttpsProxyAddress() {
        return httpsProxyAddress;
    }

    public void setHttpsProxyAddress(String httpsProxyAddress) {
        if (httpsProxyAddress != null) {
            this.httpsProxyAddress = normalize(httpsProxyAddress);
        }
    }

    public String getHttpsProxyPort() {
        return httpsProxyPort;
    }

    public void setHttpsProxyPort(String httpsProxyPort) {
        if (httpsProxyPort != null) {
            this.httpsProxyPort = normalize(httpsProxyPort);
        }
    }

    public String getFtpProxyAddress() {
        return ftpProxyAddress;
    }

    public void setFtpProxyAddress(String ftpProxyAddress) {
        if (ftpProxyAddress != null) {
            this.ftpProxyAddress = normalize(ftpProxyAddress);
        }
    }

    public String getFtpProxyPort() {
        return ftpProxyPort;
    }

    public void setFtpProxyPort(String ftpProxyPort) {
        if (ftpProxyPort != null) {
            this.ftpProxyPort = normalize(ftpProxyPort);
        }
    }

    public String getSocksProxyAddress() {
        return socksProxyAddress;
    }

    public void setSocksProxyAddress(String socksProxyAddress) {
        if (socksProxyAddress != null) {
            this.socksProxyAddress = normalize(socksProxyAddress);
        }
    }

    public String getSocksProxyPort() {
        return socksProxyPort;
    }

    public void setSocksProxyPort(String socksProxyPort) {
        if (socksProxyPort != null) {
            this.socksProxyPort = normalize(socksProxyPort);
        }
    }

    public void setHttpProxy(InetSocketAddress address) {
        if (address != null) {
            // getHostName may trigger a reverse name lookup when the address was built from a
            // literal IP. The port becomes text, for example 3128 becomes "3128".
            this.httpProxyAddress = normalize(address.getHostName());
            this.httpProxyPort = address.getPort() + "";
        }
    }

    public void setHttpsProxy(InetSocketAddress address) {
        if (address != null) {
            this.httpsProxyAddress = normalize(address.getHostName());
            this.httpsProxyPort = address.getPort() + "";
        }
    }

    public void setFtpProxy(InetSocketAddress address) {
        if (address != null) {
            this.ftpProxyAddress = normalize(address.getHostName());
            this.ftpProxyPort = address.getPort() + "";
        }
    }

    public void setSocksProxy(InetSocketAddress address) {
        if (address != null) {
            this.socksProxyAddress = normalize(address.getHostName());
            this.socksProxyPort = address.getPort() + "";
        }
    }

    private static String normalize(String hostname) {
        // Lowercases using the default locale, then trims surrounding whitespace; for example "
        // Proxy.Host " becomes "proxy.host".
        return hostname.toLowerCase().trim();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProxySettings that = (ProxySettings) o;

        // Values set through the setters are already normalized, so "HOST" and "host" given to two
        // instances end up equal here. The null branches only matter for fields never set, which
        // keep their non-null defaults.
        if (useSystemSettings != that.useSystemSettings) return false;
        if (httpProxyAddress != null ? !httpProxyAddress.equals(that.httpProxyAddress) : that.httpProxyAddress != null)
            return false;
        if (httpProxyPort != null ? !httpProxyPort.equals(that.httpProxyPort) : that.httpProxyPort != null)
            return false;
        if (httpsProxyAddress != null ? !httpsProxyAddress.equals(that.httpsProxyAddress) : that.httpsProxyAddress != null)
            return false;
        if (httpsProxyPort != null ? !httpsProxyPort.equals(that.httpsProxyPort) : that.httpsProxyPort != null)
            return false;
        if (ftpProxyAddress != null ? !ftpProxyAddress.equals(that.ftpProxyAddress) : that.ftpProxyAddress != null)
            return false;
        if (ftpProxyPort != null ? !ftpProxyPort.equals(that.ftpProxyPort) : that.ftpProxyPort != null)
            return false;
        if (socksProxyAddress != null ? !socksProxyAddress.equals(that.socksProxyAddress) : that.socksProxyAddress != null)
            return false;
        return socksProxyPort != null ? socksProxyPort.equals(that.socksProxyPort) : that.socksProxyPort == null;

    }

    @Override
    public int hashCode() {
        // Starts from 1 or 0 for the flag, then folds in each string with the 31 multiplier. A
        // field holding an empty string contributes 0, the same as null would.
        int result = (useSystemSettings ? 1 : 0);
        result = 31 * result + (httpProxyAddress != null ? httpProxyAddress.hashCode() : 0);
        result = 31 * result + (httpProxyPort != null ? httpProxyPort.hashCode() : 0);
        result = 31 * result + (httpsProxyAddress != null ? httpsProxyAddress.hashCode() : 0);
        result = 31 * result + (httpsProxyPort != null ? httpsProxyPort.hashCode() : 0);
        result = 31 * result + (ftpProxyAddress != null ? ftpProxyAddress.hashCode() : 0);
        result = 31 * result + (ftpProxyPort != null ? ftpProxyPort.hashCode() : 0);
        result = 31 * result + (socksProxyAddress != null ? socksProxyAddress.hashCode() : 0);
        result = 31 * result + (socksProxyPort != null ? socksProxyPort.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ProxySettings{" +
                "useSystemSettings=" + useSystemSettings +
                ", httpProxyAddress='" + httpProxyAddress + '\'' +
                ", httpProxyPort='" + httpProxyPort + '\'' +
                ", httpsProxyAddress='" + httpsProxyAddress + '\'' +
                ", httpsProxyPort='" + httpsProxyPort + '\'' +
                ", ftpProxyAddress='" + ftpProxyAddress + '\'' +
                ", ftpProxyPort='" + ftpProxyPort + '\'' +
                ", socksProxyAddress='" + socksProxyAddress + '\'' +
                ", socksProxyPort='" + socksProxyPort + '\'' +
                '}';
    }

}
