package com.obtatec.gncustomerservice.aidl.server;

interface IStatisticsInterface {
    boolean getUserImprovementState();
}
