// Stand-in for the mining sync's MiningDataProviderException: a provider could not be built or read.
package com.torneno.miningdatasync.error;

public class MiningDataProviderException extends Exception {
    public MiningDataProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
