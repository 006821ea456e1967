/*
 * Resolves a host name to a single address and keeps each successful lookup in a process-wide map,
 * so later calls for the same host skip the system resolver.
 */
package com.raldetec.lib.connector;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DnsLibResolver {

    /**
     * Shared by every caller on any thread; nothing here removes entries, so an address stays
     * cached for the life of the process.
     */
    public static ConcurrentHashMap<String, InetAddress> addressConcurrentHashMap = new ConcurrentHashMap<>();

    public static List<InetAddress> GetINetAddressByName(String host) {
        System.out.println("GetINetAddressByName call");
        InetAddress address = null;
        try {
            // A cached host yields a one-element list, while a host whose lookup failed was never
            // stored and is resolved again on the next call.
            if (addressConcurrentHashMap.containsKey(host)) {
                System.out.println("Load from cache.");
                return Collections.singletonList(addressConcurrentHashMap.get(host));
            } else {
                address = InetAddress.getByName(host);
                addressConcurrentHashMap.put(host, address);
                return Collections.singletonList(address);
            }

        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // an unknown host has no address
        return Collections.emptyList();

    }



}
