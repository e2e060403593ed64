package com.pelsarel.br.DiisneyGogos.to;

/**
 * The phone the game sends as JSON, e.g. {"DDD":"11","number":"987654321","carrierId":2}.
 */
public class Phone {

    private String DDD;
    private String number;
    private long carrierId;

    public String getDDD() {
        return DDD;
    }

    public String getNumber() {
        return number;
    }

    public long getCarrierId() {
        return carrierId;
    }
}
