package org.zalvador;

/**
 * A connection to a Quality Center project on which the legacy clients are built. Create one with
 * {@link QcConnectionFactory}.
 */
public interface IQcConnection
{
}
