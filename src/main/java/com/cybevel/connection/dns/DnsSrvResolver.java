package com.cybevel.connection.dns;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.util.dns.DNSResolver;
import org.jivesoftware.smack.util.dns.minidns.MiniDnsResolver;
import org.jivesoftware.smack.util.rce.RemoteConnectionEndpointLookupFailure;
import org.jxmpp.util.cache.ExpirationCache;
import org.minidns.dnsname.DnsName;
import org.minidns.record.SRV;

/**
 * Turns XMPP SRV records into an ordered host list, using priority groups and weighted random
 * choice. The bare domain is always appended last, on the client port 5222 or the server port 5269.
 */
public class DnsSrvResolver {

    protected final static int DEFALT_CACHE_SIZE = 100;

    protected final static long DEFAULT_CACHE_LIFETIME = 10 * 60 * 1000; // 10 minutes

    /**
     * Holds up to 100 entries for 10 minutes each, keyed by the type character plus the domain.
     */
    private static Map<String, List<SRV>> cache =
            new ExpirationCache<String, List<SRV>>(
                    DEFALT_CACHE_SIZE, DEFAULT_CACHE_LIFETIME);

    private static DNSResolver resolver = null;

    // Returns the index of the first dart greater than the value, or the array length if none is
    private static int pickIndex(int[] dart, double random) {
        // Example: dart {3, 3, 5} with random 3.4 gives index 2. Index 1 is never picked because
        // its range is empty. The callers here pass a random below the last total, so the array
        // length is not returned.
        int k = 0;
        for (int z : dart) {
            if (random < z) {
                return k;
            }
            ++k;
        }
        return k;
    }

    public static List<SRV> resolveClientHosts(String domain) {
        // The resolver is set lazily here and in resolveServerHosts.
        if (getResolver() == null) {
            setResolver(MiniDnsResolver.getInstance());
        }
        return resolveHosts(domain, 'c');
    }

    private static List<SRV> resolveHosts(String domain, char type) {

        // Example: type 'c' and domain "example.com" give the cache key "cexample.com".
        String dnsName = type + domain;
        if (resolver == null) {
            throw new IllegalStateException("No DNS resolver active.");
        }

        // Get a list of resolved hosts
        List<SRV> results = new ArrayList<SRV>();

        String temp;
        if (type == 's') {
            temp = "_xmpp-server._tcp." + domain;
        } else if (type == 'c') {
            temp = "_xmpp-client._tcp." + domain;
        } else {
            temp = domain;
        }
        // A failed lookup (no such name, no answer) gives null: no records.
        Collection<SRV> found = resolver.lookupSrvRecords(DnsName.from(temp),
                new ArrayList<RemoteConnectionEndpointLookupFailure>(), ConnectionConfiguration.DnssecMode.disabled);
        List<SRV> records = found != null ? new ArrayList<SRV>(found) : new ArrayList<SRV>();
        List<SRV> servers = orderByPriority(records);
        if (servers !=null)
            results.addAll(servers);
        // The domain itself is always added as the final fallback, so a returned list is never
        // empty.
        results.add(new SRV(0, 0, type == 's' ? 5269 : 5222, domain));

        cache.put(dnsName, results);

        return results;
    }

    /**
     * Reorders a list of SRV records by priority and weight.
     *
     * @param records the unsorted list of resource records.
     * @return an ordered List of records, or null if the only record is ".".
     */
    protected static List<SRV> orderByPriority(List<SRV> records)
    {
        // A lone "." target means the service is not offered at this domain. Returning null leaves
        // only the fallback domain.
        if(records.size() == 1 && records.get(0).target.ace.equals("."))
            return null;

        // Sort the records using their natural ordering.
        Collections.sort(records);

        // A TreeMap visits groups in ascending key order, so lower priority numbers come first.
        Map<Integer, List<SRV>> byPriority
                = new TreeMap<Integer, List<SRV>>();

        // Split into multiple lists by priority rating.
        for (SRV record : records) {

            Integer priority = record.priority;
            List<SRV> samePrio = byPriority.get(priority);

            if (samePrio == null) {

                samePrio = new LinkedList<SRV>();
                byPriority.put(priority, samePrio);
            }
            samePrio.add(record);
        }

        // Now let's select the final order.
        List<SRV> results =
                new ArrayList<SRV>(records.size());

        for (Integer key : byPriority.keySet()) {

            List<SRV> samePrio = byPriority.get(key);

            int size;
            // Each pass removes one record, so every record in the group is emitted exactly once,
            // in weighted random order.
            while ((size = samePrio.size()) > 0) {

                // To pick a host by weight we use a dart array holding the
                // running totals of the weights.

                // Zero weight hosts still need to be represented (so give a
                // total of 1)
                boolean only_zero_weights = true;

                for (SRV record : samePrio) {
                    if (record.weight > 0) only_zero_weights = false;
                }

                // Fill in the dart array with the running totals of the weights.
                int[] dart = new int[samePrio.size()];
                int dartIdx = 0;
                int total = 0;
                for (SRV record : samePrio) {
                    int increment = record.weight;
                    // When every weight is zero each counts as 1, so all are equally likely; for
                    // example, weights {0, 0} give dart {1, 2}.
                    if (only_zero_weights) increment += 1;
                    total += increment;
                    dart[dartIdx++] = total;
                }

                // Now randomly select a host using the darts
                int selected = (total == 0)
                        ? (int)(Math.random() * size)
                        : pickIndex(dart, Math.random() * total);

                // Removing the chosen record means the next pass draws among the rest with a
                // rebuilt dart array.
                SRV selectedHost =
                        samePrio.remove(selected);

                results.add(selectedHost);
            }
        }

        return results;
    }

    public static DNSResolver getResolver() {
        return resolver;
    }
    public static void setResolver(DNSResolver resolver) {
        DnsSrvResolver.resolver = resolver;
    }
    public static List<SRV> resolveServerHosts(String domain) {
        if (getResolver() == null) {
            setResolver(MiniDnsResolver.getInstance());
        }
        return resolveHosts(domain, 's');
    }
}
