package com.evdanix.qbank_transfer.init;

/** Holds what the app that hosts the question bank installs at its start. */
public class QbankInitHelper {
    public static final QbankInitHelper instance = new QbankInitHelper();

    public QbankInitCallBack qbankInitCallBack;
}
