// Stand-in for the mining sync's field alerts.
package com.torneno.miningdatasync.data;

public enum MiningProcessAlertType {
    AUTO_REMAPPED_TO_DESCRIPTIVE
}
