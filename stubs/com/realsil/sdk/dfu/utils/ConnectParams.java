// Stand-in for the vendor SDK's ConnectParams: which device to connect to.
package com.realsil.sdk.dfu.utils;

public class ConnectParams {
    final String address;

    private ConnectParams(String address) {
        this.address = address;
    }

    public static class Builder {
        private String address;

        public Builder address(String address) {
            this.address = address;
            return this;
        }

        public ConnectParams build() {
            return new ConnectParams(address);
        }
    }
}
