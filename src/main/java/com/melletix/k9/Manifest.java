/*
 * Defines permission names as string constants grouped in a nested permission class, so code can
 * refer to each permission by a field rather than repeating its full literal string.
 */
package com.melletix.k9;

public final class Manifest {

    public static final class permission {

        public static final String DELETE_MESSAGES
                = "com.samplevendor.sampleclient.permission.DELETE_MESSAGES";

        public static final String READ_ATTACHMENT
                = "com.samplevendor.sampleclient.permission.READ_ATTACHMENT";

        public static final String READ_MESSAGES
                = "com.samplevendor.sampleclient.permission.READ_MESSAGES";

        public static final String REMOTE_CONTROL
                = "com.samplevendor.sampleclient.permission.REMOTE_CONTROL";

    }
}
