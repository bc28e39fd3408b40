package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.resources.ResourceDescriptor;

/**
 * A resource as a row of the domain's resource table (ResourceTableModel): its six columns and its descriptor.
 * Each resource type's handler answers a ResourceEvent with one (FtpResourceDescriptorAdapter, SftpResourceAdapter,
 * WebDavResourceAdapter).
 */
public interface ResourceInfo {

    String getFirstColumnValue();

    String getSecondColumnValue();

    String getThirdColumnValue();

    String getFourthColumnValue();

    String getFifthColumnValue();

    String getSixthColumnValue();

    ResourceDescriptor getDescriptor();
}
