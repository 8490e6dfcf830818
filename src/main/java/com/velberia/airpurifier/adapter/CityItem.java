/*
 * Region entry value type. Equality and hash use only isLeaf and name, so two entries with the
 * same name but different cityCode or sortOrder are equal. Sorting uses sortOrder alone.
 */
package com.velberia.airpurifier.adapter;

public class CityItem implements Comparable
{
    
    public boolean isLeaf;
    
    public String name;
    
    public String cityCode;
    
    public int sortOrder;
    
    public CityItem(int sortOrder, boolean isLeaf, String name, String cityCode)
    {
        super();
        this.isLeaf = isLeaf;
        this.name = name;
        this.sortOrder = sortOrder;
        this.cityCode = cityCode;
    }
    
    /**
     * 根据isLeaf和name来判断是否相等
     */
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof CityItem)
        {
            CityItem other = (CityItem)o;
            return isLeaf == other.isLeaf && name.equals(other.name);
        }
        return false;
    }
    
    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals, so equal entries get equal hashes.
        return Boolean.valueOf(isLeaf).hashCode() + name.hashCode();
    }
    
    @Override
    public int compareTo(Object another)
    {
        return compareByOrder((CityItem)another);
    }
    
    public int compareByOrder(CityItem item)
    {
        // Negative when this entry sorts first; for example, 2 against 5 gives -3.
        return this.sortOrder - item.sortOrder;
    }
    
    @Override
    public String toString()
    {
        return String.format("{isLeaf=%s,name=%s,cityCode=%s}", isLeaf, name, cityCode);
    }
}
