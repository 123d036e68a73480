// Stand-in for the vendor SDK's Throughput: transfer speeds in bytes per second.
package com.realsil.sdk.dfu.model;

public class Throughput {
    /**
     * Average speed since the transfer started.
     */
    public int speed;
    /**
     * Speed of the last piece sent.
     */
    public int realSpeed;
}
