// Stand-in for the mining sync's process providers: the provider types and the factory uuid each is served by.
package com.torneno.miningdatasync.data;

public final class MiningProcessProvider {
    private MiningProcessProvider() {
    }

    public enum MiningProcessProviderType {
        EVENT("7d0c8f1e-record-events-log-factory"),
        CASE("2b91a6c4-records-case-attributes-factory");

        private final String dataProviderFactoryUuid;

        MiningProcessProviderType(String dataProviderFactoryUuid) {
            this.dataProviderFactoryUuid = dataProviderFactoryUuid;
        }

        public String getDataProviderFactoryUuid() {
            return dataProviderFactoryUuid;
        }
    }
}
