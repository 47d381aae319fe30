/*
 * Holds one goods item as Gson reads it from server JSON. The field names match the JSON keys
 * exactly. Count has only a getter and is filled by Gson.
 */
package com.galsarex.youcai.modal;

public class Goods {
    private String Id, Name, Pic;
    /**
     * A float, which callers format with %.2f.
     */
    private float Price;
    private int Count;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPic() {
        return Pic;
    }

    public void setPic(String pic) {
        Pic = pic;
    }

    public float getPrice() {
        return Price;
    }

    public void setPrice(float price) {
        Price = price;
    }

    public int getCount() {
        return Count;
    }
}
