package com.dorvonor.china.office;

import com.dorvonor.china.jstx.ClientMap1;

/**
 * Picks a new customer's place on the map for the legacy customer screens: ClientMap1 (it reads
 * client_name and leaves client_map_lat, client_map_lon and client_map_address).
 */
public class ClientMap extends ClientMap1 {
}
