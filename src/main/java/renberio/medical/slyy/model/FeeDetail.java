/*
 * Describes one fee line as four strings: item name, quantity, unit price and total, stored only,
 * so no arithmetic or number-format check happens here.
 */
package renberio.medical.slyy.model;

import java.io.Serializable;

public class FeeDetail extends BaseBean implements Serializable {
    
    /**
     *      "ItemName": "诊疗", 项目名
            "UnitQuantity": "1.00", 数量
            "Price": "14.00", 价格
            "Totamount": "14.00" 总额
     */
    private static final long serialVersionUID = 1L;
    private String ItemName;
    private String UnitQuantity;
    private String Price;
    /**
     * The sample above has 1.00 × 14.00 = 14.00, but Totamount is taken as given and never derived
     * from UnitQuantity and Price.
     */
    private String Totamount;


    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String ItemName) {
        this.ItemName = ItemName;
    }

    public String getUnitQuantity() {
        return UnitQuantity;
    }

    public void setUnitQuantity(String UnitQuantity) {
        this.UnitQuantity = UnitQuantity;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String Price) {
        this.Price = Price;
    }

    public String getTotamount() {
        return Totamount;
    }

    public void setTotamount(String totamount) {
        this.Totamount = totamount;
    }



}
