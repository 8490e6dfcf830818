/*
 * Computes the IPv4 broadcast address of the current Wi-Fi network from WifiNetworkHelper's dotted
 * address and netmask, ORing each address octet with the inverted netmask octet. Each getInstance
 * call builds a new instance, so the result reflects the helper's values at that moment. It is
 * null when either input is null.
 */
package com.xxx.framework.network;

public class SubnetCalculator
{

    private String netmask;
    private String ipAddress;

    private String broadcast;
    private static SubnetCalculator instance = null;

    private SubnetCalculator()
    {
        super();
        netmask = null;
        ipAddress = null;
        broadcast = null;

        ipAddress = WifiNetworkHelper.getInstance().getIpAddressString();
        netmask = WifiNetworkHelper.getInstance().getNetmask();

        computeBroadcast();

    }

    public static synchronized  SubnetCalculator getInstance()
    {
        instance = new SubnetCalculator();
        return instance;
    }

    /**
     * Returns null and leaves broadcast unset when the address or netmask is missing.
     */
    public String computeBroadcast()
    {
        String result = null;
        if (ipAddress != null && netmask != null)
        {
            calculateBroadcast();
            result = broadcast;
        }
        return result;
    }

    public String getBroadcast()
    {
        return broadcast;
    }

    private void calculateBroadcast()
    {
        String[] netoct = netmask.split("\\.");
        StringBuffer bcast = new StringBuffer();

        for (int i = 0; i < netoct.length; i++)
        {
            // Inverting an octet gives a negative int, e.g. ~255 = -256 and ~0 = -1; only its low
            // 8 bits matter later.
            netoct[i] = String.valueOf(~Integer.parseInt(netoct[i]));
        }

        String[] ipoct = ipAddress.split("\\.");

        for (int i = 0; i < netoct.length; i++)
        {
            netoct[i] = String.valueOf(Integer.parseInt(ipoct[i]) | Integer.parseInt(netoct[i]));
        }

        for (int i = 0; i < netoct.length; i++)
        {
            bcast.append(toBinaryOctet(netoct[i]));
            bcast.append(".");
        }

        // drop the extra trailing dot
        bcast.deleteCharAt(bcast.length() - 1);

        broadcast = binaryToDotted(bcast.toString());
    }

    private String toBinaryOctet(int value)
    {
        String binary = Integer.toBinaryString(value);
        int prepend = 8 - binary.length();
        for (int i = 0; i < prepend; i++)
        {
            binary = "0" + binary;
        }
        // A negative value prints as 32 binary digits, so prepend is negative and only the last 8
        // digits are kept; -64 becomes 11000000.
        if (prepend < 0)
        {
            binary = binary.substring(24, 32);
        }
        return binary;
    }

    private String toBinaryOctet(String value)
    {
        return toBinaryOctet(Integer.parseInt(value));
    }

    private String binaryToDotted(String bincmask)
    {
        String[] octets = bincmask.split("\\.");
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < octets.length; i++)
        {
            buffer.append(binaryToInt(octets[i]));
            buffer.append(".");
        }

        /* remove the last dot */
        buffer.deleteCharAt(buffer.length() - 1);
        return buffer.toString();
    }

    /**
     * Each digit is weighted by a power of two from the left, so 11000000 gives 128 + 64 = 192.
     */
    private int binaryToInt(String octet)
    {
        int i = 0;
        int result = 0;
        int exponent = octet.length();

        for (i = 0; i < octet.length(); i++)
        {
            String s = String.valueOf(octet.charAt(i));
            exponent--;
            int e = (int) Math.pow(2, exponent);
            result += (Integer.parseInt(s) * e);
        }

        return result;
    }
}
