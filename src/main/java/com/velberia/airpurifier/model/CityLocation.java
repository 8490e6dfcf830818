/*
 * Value object for a province, city and district with a numeric id and a code; in hash-based
 * collections its identity rests on the code alone.
 */
package com.velberia.airpurifier.model;

public class CityLocation {
    private int cityId;
    private String province;
    private String city;
    private String district;
    private String cityCode;

    public CityLocation(int cityId, String province, String city, String district, String cityCode) {
        this.cityId = cityId;
        this.province = province;
        this.city = city;
        this.district = district;
        this.cityCode = cityCode;
    }

    public int getCityId() {
        return cityId;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getCityCode() {
        return cityCode;
    }

    /**
     * Joins the parts with dashes and skips any level that is null or repeats its parent: province
     * "A", city "A", district "B" gives "A-B".
     */
    public String getFullName(){
    	StringBuffer esb = new StringBuffer();
    	esb.append(province);
    	if(city != null && !city.equals(province)){
    		esb.append("-").append(city);
    	}    	
    	if(district != null && !district.equals(city)){
    		esb.append("-").append(district);
    	}
    	
    	return esb.toString();
    }

    @Override
    public int hashCode() {
        // Equality and hashing use only cityCode, so two locations with the same code but
        // different names count as equal; cityCode must be non-null here.
        return cityCode.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if( o instanceof CityLocation){
            CityLocation cityLocation = (CityLocation) o;
            return cityCode.equals(cityLocation.cityCode);
        }else{
            return false;
        }
    }
}
