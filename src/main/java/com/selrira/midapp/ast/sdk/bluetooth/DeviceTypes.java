/*
 * Maps named device variants to integer codes in three enums, ProductType, FormFactor and
 * MidentityType, each exposing its code through getCode.
 */
package com.selrira.midapp.ast.sdk.bluetooth;

public class DeviceTypes {

    /**
     * Codes are distinct within this enum, but 0x81 is also FormFactor.standard, so a code alone
     * does not tell which enum it came from.
     */
    public
    enum ProductType {
        mini(0x01),
        miniConfigdevice(0x02),
        miniCcid(0x09),
        air(0x21),
        airConfigdevice(0x22),
        airIap(0x25),
        airCcid(0x29),
        airIapCcid(0x2D),
        pc(0x41),
        pcConfigdevice(0x42),
        pcCcid(0x49),
        airPlus(0x61),
        airPlusConfigdevice(0x62),
        airPlusIap(0x65),
        airPlusCcid(0x69),
        airPlusIapCcid(0x6D),
        testId(0x81);

        int code;

        ProductType(int i) {
            this.code = i;
        }

        public int getCode() {
            return code;
        }
    }

    public
    enum FormFactor {
        standard(0x81),
        ccid(0x89),
        fullsize(0xA1),
        configDevice(0xA2);

        int code;

        FormFactor(int i) {
            this.code = i;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * No lookup from a code back to a constant is provided here.
     */
    public
    enum MidentityType {
        midentityClassic(0x40),
        midentity4Smart(0x41),
        midentityFullsize(0x43),
        ast(0x46);

        int code;

        MidentityType(int i) {
            this.code = i;
        }

        public int getCode() {
            return code;
        }
    }

}
