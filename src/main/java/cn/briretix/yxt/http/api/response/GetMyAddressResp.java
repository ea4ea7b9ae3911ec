/*
 * A reverse-geocoded position: the administrative parts of the address and the places around it,
 * nearest first.
 */
package cn.briretix.yxt.http.api.response;

import java.util.List;

public class GetMyAddressResp {
    public Regeocode regeocode;

    public static class Regeocode {
        /**
         * Named exactly like its JSON key, since no serialized-name mapping is given.
         */
        public String formatted_address;
        public AddressComponent addressComponent;
        public List<Poi> pois;

        public static class AddressComponent {
            public String province;
            public String city;
            public String district;
            /**
             * The street and house number, nested one level down as in the answer.
             */
            public StreetNumber streetNumber;
        }

        /**
         * Declared in Regeocode beside AddressComponent, though only AddressComponent refers to
         * it.
         */
        public static class StreetNumber {
            public String street;
            public String number;
        }

        /**
         * Its fields are private with getters and no setters, so only deserialization fills them.
         */
        public static class Poi {
            private String name;
            private String address;

            public String getName() {
                return name;
            }

            public String getAddress() {
                return address;
            }
        }
    }
}
