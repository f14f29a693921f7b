package com.hp.mw.jmx.modelmbean;

import com.hp.mw.common.io.LocalizedFileNotFoundException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;

/**
 * Opens URLs of the classpath: scheme made by ModelMBeanInfoBuilder.toMBeanURL, such as
 * classpath:///pkg/Class.mbean, from the context class loader. Named in META-INF/services, so such
 * URLs work without any setting by the caller.
 */
public class ClasspathURLStreamHandlerProvider extends URLStreamHandlerProvider
{
    public URLStreamHandler createURLStreamHandler(String protocol)
    {
        if (!"classpath".equals(protocol)) {
            return null;
        }
        return new URLStreamHandler() {
            protected URLConnection openConnection(URL url)
            {
                return new URLConnection(url) {
                    public void connect()
                    {
                    }

                    public InputStream getInputStream() throws IOException
                    {
                        InputStream in = Thread.currentThread().getContextClassLoader()
                                .getResourceAsStream(url.getPath().substring(1));
                        if (in == null) {
                            throw new LocalizedFileNotFoundException(ModelMBeanInfoBuilder.CLASS, 7, url);
                        }
                        return in;
                    }
                };
            }
        };
    }
}
