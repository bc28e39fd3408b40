package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * A transfer service as a row of the domain's service table (ServiceTableModel): its four columns, its descriptor,
 * whether it uses a key alias (or name) and whether it is bound to an address. Each service type's handler answers
 * a ServiceEvent with one (FtpServiceInfo, SftpServiceInfo, HttpServiceInfo, WebDavServiceInfo).
 */
public interface ServiceInfo {

    String getFirstColumnValue();

    String getSecondColumnValue();

    String getThirdColumnValue();

    String getFourthColumnValue();

    ServiceDescriptor getDescriptor();

    boolean matches(String name);

    boolean hasAddress(String host, int port);
}
