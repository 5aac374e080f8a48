// Stand-in for the mining sync's filter set: all of the filters must hold, or any one of them.
package com.torneno.miningdatasync.data;

import java.util.List;

public record MiningProcessProviderFilters(List<MiningProcessProviderFilter> miningProcessProviderFilters, boolean applyAllFilters) {
}
