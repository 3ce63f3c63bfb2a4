package com.cisco.nm.util;

import java.io.Serializable;

    /**
     * The class <code>AddressMask</code> is similar to a
     * AddressSubnet but it allows the mask (not prefix) to be
     * in an arbitrary notation, i.e.
     *
     * <ul>
     * <li>pure SM like <code>0xfffff000</code>  netmask like <code>255.255.240.0</code>
     * <li>slit mask like <code>255.255.240.16</code>
     * </ul>
     */

    public class AddressMask implements Serializable {
        // kept at its value from before hashCode was added, so stored masks still read
        static final long serialVersionUID = 8399125093155672481L;

        /**
         * Both fields may be null or reassigned at any time. Every method here checks for null
         * before use, except verifyNetwork, which passes them on unchecked.
         */
        public IPAddress _ipAddr;
        public Netmask _mask;


        // ----------------------------------------------------------------------
        // Constructor
        // ----------------------------------------------------------------------
        /**
         * Constructor for an AddressMask. Just store the
         * reference to the objects provided as arguments.
         */
        public AddressMask(IPAddress address, Netmask mask) {
            // Either argument may be null. getSubnet then returns null, and toString and
            // getAddrAsStr leave out the missing part.
            _ipAddr = address;
            _mask = mask;
        }


        // ----------------------------------------------------------------------
        // getSubnet
        // ----------------------------------------------------------------------
        /**
         * Get the subnet, which is specified by this AddressMask.
         * E.g. if this AddressMask is specified by a netmask
         * like '255.255.255.255' for the address
         * '172.17.1.21', this will return the full quad
         * '172.17.1.21'. If this address is specified by a prefix len
         * like '25' for the address
         * '172.17.1.21', this will return the address
         * '172.17.1.0'. By determining the subnet address
         * for two objects (calling <code>getSubnet</code> on both) one
         * can easily determine if two objects are in the same subnet.
         *
         * @return  the subnet address specified by this object
         *         or <code>null</code> if address or mask is not set
         */
        public IPAddress getSubnet() {
            // If only one of the two parts is set, the result is null rather than a partial
            // subnet.
            if (_ipAddr == null || _mask == null) {
                return null;
            } else {
                // The address itself is not changed; the subnet comes back as a separate value
                // from IPAddress.getSubnet.
                return _ipAddr.getSubnet(_mask);
            }
        }


        // ----------------------------------------------------------------------
        // equals
        // ----------------------------------------------------------------------
        /**
         * compare this object with another object. Two objects are
         * equivalent if they hold equivalent addresses and masks.
         * @see     java.lang.Object#equals(Object)
         */
        public boolean equals(Object obj) {
            // Same rules as isEquivalent.
            return isEquivalent(obj);
        }


        // ----------------------------------------------------------------------
        // hashCode
        // ----------------------------------------------------------------------
        /**
         * Hash code consistent with <code>equals</code>, built from the
         * address and the mask.
         * @see     java.lang.Object#hashCode()
         */
        public int hashCode() {
            int result = (_ipAddr == null) ? 0 : _ipAddr.hashCode();
            return 31 * result + ((_mask == null) ? 0 : _mask.hashCode());
        }


        // ----------------------------------------------------------------------
        // isEquivalent
        // ----------------------------------------------------------------------
        /**
         * compare two <code>AddressMask</code> objects. Two objects are
         * equivalent if they hold equivalent addresses and masks.
         *
         * @param obj   the <code>Object</code> to compare
         *
         * @return  whether <code>obj</code> is equivalent
         */

        public boolean isEquivalent(Object obj) {
            AddressMask tmp;
            // instanceof also accepts subclasses of AddressMask. They are compared on the same two
            // fields only.
            if (obj != null && obj instanceof AddressMask) {
                tmp = (AddressMask) obj;
            } else {
                return false;
            }

            // Two null addresses count as equal, and a null never equals a non-null address.
            // Non-null addresses are compared with IPAddress.equals.
            if (_ipAddr == null) {
                if (tmp._ipAddr != null) {
                    return false;
                }
            } else {
                if (tmp._ipAddr == null) {
                    return false;
                }
                if (_ipAddr.equals(tmp._ipAddr) == false) {
                    return false;
                }
            }
            // The mask follows the same null rule as the address, using Netmask.equals.
            if (_mask == null) {
                if (tmp._mask != null) {
                    return false;
                }
            } else {
                if (tmp._mask == null) {
                    return false;
                }
                if (_mask.equals(tmp._mask) == false) {
                    return false;
                }
            }
            return true;
        }


        // ----------------------------------------------------------------------
        // print
        // ----------------------------------------------------------------------
        /**
         * Print the AddressMask to the console. Print both objects
         * that make up the AddressMask.
         */
        public void print() {
            // A part that is not set is skipped, so an object with neither part prints nothing.
            if (_ipAddr != null) {
                Log.println("Address is " + _ipAddr);
            }
            if (_mask != null) {
                Log.println("Mask is " + _mask);
            }
        }


        // ----------------------------------------------------------------------
        // toString
        // ----------------------------------------------------------------------
        /**
         * Return a <code>String</code> describing the content
         * of the object.
         * E.g. <code>"Address 172.23.155.1 Mask 255.255.255.240"</code>
         *
         * @return  a <code>String</code> describing the contents of the
         *          object
         *
         * @see     #getAddrAsStr
         */

        public String toString() {
            String retVal = "";
            // With only a mask set, the result starts with a space (" Mask ..."). With neither
            // part set, it is "".
            if (_ipAddr != null) {
                retVal = retVal.concat("Address " + _ipAddr);
            }
            if (_mask != null) {
                retVal = retVal.concat(" Mask " + _mask);
            }
            return retVal;
        }


        // ----------------------------------------------------------------------
        // getAddrAsStr
        // ----------------------------------------------------------------------
        /**
         * Return a <code>String</code> describing the content
         * of the object. In contrast to <code>toString</code>
         * the format as in configuration statements les likely
         * to be compatible with other classes/modules.
         * E.g. <code>"172.23.155.1(255.255.255.240)"</code>
         *
         * @return  a <code>String</code> describing the contents of the
         *          object
         *
         * @see     #toString
         */

        public String getAddrAsStr() {
            String retVal = "";
            // With only a mask set, the result is "(mask)". With neither part set, it is "".
            if (_ipAddr != null) {
                retVal = retVal.concat(_ipAddr.toString());
            }
            if (_mask != null) {
                retVal = retVal.concat("(" + _mask + ")");
            }
            return retVal;

        }


        // ----------------------------------------------------------------------
        // verifyNetwork
        // ----------------------------------------------------------------------
        /**
         * Check this object's address and mask against those of another
         * <code>AddressMask</code> using <code>IPAddress.verifyNetwork</code>.
         * @param addrMask address mask of the other object
         * @return the result of <code>IPAddress.verifyNetwork</code>
         */
        public boolean verifyNetwork(AddressMask addrMask) {
            // The other object's address and mask are passed first, then this object's. addrMask
            // itself must not be null because its fields are read directly.
            return IPAddress.verifyNetwork(addrMask._ipAddr, addrMask._mask, _ipAddr, _mask);
        }

    }
