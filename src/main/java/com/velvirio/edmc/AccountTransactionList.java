package com.velvirio.edmc;


//One row of the server's JSON array, read with Gson
public class AccountTransactionList {

    private String date;
    private String number;
    private String name;
    private String debit;
    private String credit;

    public String getDate() {
        return date;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getDebit() {
        return debit;
    }

    public String getCredit() {
        return credit;
    }
}
