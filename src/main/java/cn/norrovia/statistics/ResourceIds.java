/*
 * Holds a generated integer resource id for the network security config XML.
 */
package cn.norrovia.statistics;

public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class xml {
        public static int network_security_config = 2132082696;

        private xml() {
        }
    }
}
