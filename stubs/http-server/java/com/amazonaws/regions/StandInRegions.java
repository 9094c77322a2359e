/*
 * Part of the HTTP stand-in (stubs/http-server): puts the S3 stand-in where the AWS SDK looks for
 * a region's S3 endpoint. The app builds its S3 clients from a region name alone
 * (RegionUtils.getRegion(credentials.s3Region)), and the SDK's regions override file accepts only
 * *.amazonaws.com hosts, so this adds a region of the given name, whose S3 endpoint is host:port,
 * to the SDK's own region list. It sits in the SDK's package to reach Region's package-private
 * constructor and endpoint maps.
 */
package com.amazonaws.regions;

public final class StandInRegions {

    private StandInRegions() {
    }

    /** Adds (or replaces) region name with its S3 endpoint at hostAndPort, e.g. "127.0.0.1:4443". */
    public static synchronized Region addS3Region(String name, String hostAndPort) {
        Region region = new Region(name, "standin");
        region.getServiceEndpoints().put("s3", hostAndPort);
        region.getHttpSupport().put("s3", true);
        region.getHttpsSupport().put("s3", true);
        RegionUtils.getRegions().removeIf(r -> r.getName().equals(name));
        RegionUtils.getRegions().add(region);
        return region;
    }
}
