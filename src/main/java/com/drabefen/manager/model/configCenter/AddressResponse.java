package com.drabefen.manager.model.configCenter;

import java.util.List;

/**
 * The config centre's list of service addresses: per name, the addresses that serve it.
 */
public class AddressResponse {

    private List<AddressItem> items;

    public List<AddressItem> getItems() {
        return items;
    }

    public static class AddressItem {

        private String name;

        private List<Address> addresses;

        public String getName() {
            return name;
        }

        public List<Address> getAddresses() {
            return addresses;
        }
    }

    public static class Address {

        private String address;

        public String getAddress() {
            return address;
        }
    }
}
