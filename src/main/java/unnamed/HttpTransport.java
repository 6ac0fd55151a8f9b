/*
 * Sends one remote-model request over an HTTP or HTTPS connection and turns the reply into a
 * ServerResponse. sendRequest drives the whole path. openConnection starts a ConnectionThread that
 * opens the connection in the background and polls until it exists. The request is then
 * Hessian-encoded, a MAC header is attached for actionable requests, the server certificate is
 * optionally checked, the body is written, and the reply is read fully, MAC-verified and decoded.
 * The RequestGuard is restarted, advanced and finally stopped or finished around these steps, and
 * PinSecurityStore supplies every hash and MAC; because sendRequest is synchronized, one transport
 * handles one request at a time.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.pki.Certificate;
import javax.microedition.pki.CertificateException;

final public class HttpTransport {
    /**
     * Set once in the constructor from the scheme of the gateway URL; through isUseHttps it picks
     * the connectivity key in openConnection, enables the certificate check in sendRequest and
     * makes ConnectionThread.getCertificate cast to HttpsConnection.
     */
    private boolean useHttps;
    private RequestGuard guard;
    private FeatureFlags connectivity;
    private PinSecurityStore store;
    private NavigationState navigation;
 
    /**
     * Base64 digests of the trusted certificate issuer organizations.
    **/
    private static final String[] trustedIssuerHashes = {
           "W6a4p+sHNN5VZ1txUTUz+xCit/4=",
           "mHUKu9CjHojogYRwkMsnQtof1qU=",
           "fUyC8HrBslq3dXtjHnffQ5wkYww=",
           "XaThC5L1QENrgvqxyJ8ji+//8vY=",
           "sxAq1ARMiHj+JIHcpHY+XV4XZmE=",
           "b6VeCU7j7a/8UF4SXpi4SttZxFs=",
    };

    
    public HttpTransport(RequestGuard guard,
                  FeatureFlags connectivity, PinSecurityStore store,
                  NavigationState navigation)
    {
        this.useHttps = false;
        this.guard = guard;
        this.connectivity = connectivity;
        this.store = store;
        this.navigation = navigation;

        // Only the scheme prefix of this string is used, to decide useHttps; ConnectionThread.run
        // builds the address it actually opens on its own.
        String url = "https://gateway.example/ftap/mobileclient/hessianMobileClientRemoteModel";
        if (url.startsWith("https"))
        {
            useHttps = true;
        }
    }

    /**
     * Null-tolerant wrapper that restarts the guard; sendRequest still calls guard.start, stop and
     * finish directly.
     */
    private void enterGuard()
    {
        if (null != guard)
        {
            guard.restart();
        }
    }

    /**
     * Null-tolerant wrapper that advances the guard one stage; sendRequest calls it after
     * connecting, after reading and after decoding.
     */
    private void exitGuard()
    {
        if (null != guard)
        {
            guard.advance();
        }
    }

    /**
     * Appends one localized line, each ending in a newline, for every failed check; an empty
     * result means all three checks passed, which is exactly what sendRequest tests for.
     */
    private String describeCertificateProblems(Certificate cert)
    {
        String result = new String();

        if (!isTrustedIssuer(cert))
        {
            result += Messages.get(205) + "\n";
        }

        if (!hasExpectedSubject(cert))
        {
            result += Messages.get(206) + "\n";
        }

        if (isCertificateExpired(cert))
        {
            result += Messages.get(207) + "\n";
        }

        return result;
    }

    private static boolean isCertificateExpired(Certificate cert)
     {
         // Not-yet-valid counts as expired too: the certificate fails if the current time in
         // milliseconds is before getNotBefore or after getNotAfter.
         if (    System.currentTimeMillis() < cert.getNotBefore()
              || System.currentTimeMillis() > cert.getNotAfter() )
             return true;
         return false;
     }

    private static boolean hasExpectedSubject(Certificate cert)
    {
        // A substring search over the whole subject string rather than a parse of its fields.
        if (cert.getSubject().indexOf("CN=gateway.example") >= 0)
         return true;
        return false;
    }

    private boolean isTrustedIssuer(Certificate cert)
     {
         String issuer;
         
         // An issuer with no O= field is rejected outright, before any hashing.
         if ((issuer = extractOrganization(cert.getIssuer())) == null)
         {
             return false;
         }
         
         // The organization text is turned into bytes with the platform default encoding and
         // hashed; the first matching entry returns true.
         byte[] issuerHash = store.computeHash(issuer.getBytes());
         
         for (int i = 0; i < trustedIssuerHashes.length; i++)
         {
             if (ArrayUtils.areEqual(issuerHash, Base64Codec.decode(trustedIssuerHashes[i])))
                 return true;
         }
         
         return false;
     }

     /**
      * Returns the text after the first "O=" up to the next ';' or the end, trimmed; for example
      * "C=X;O= Org ;CN=Y" gives "Org", and an issuer without "O=" gives null.
      */
     private static String extractOrganization(String issuer)
      {
          int start = issuer.indexOf("O=");
          if (start == -1)
          {
              return null;
          }
          else
          {
              start += 2;
              int end = issuer.indexOf(';', start);
              if (end == -1)
                  return issuer.substring(start).trim();
              else
                  return issuer.substring(start, end).trim();
          }
      }

     /**
      * Returns the decoded reply plus an "authenticated" Boolean from the MAC check; an
      * IOException or a non-200 status becomes NotFoundException, and certificate problems become
      * ServiceException 4 before any body byte is written.
      */
     public final synchronized ServerResponse sendRequest(
              RemoteModelRequest request
              )
      {
         ServerResponse response = null;
          HttpConnection connection = null;
          OutputStream os = null;
          InputStream is = null;
          // Set only in the IOException catch, so success and runtime exceptions thrown inside the
          // try, such as the certificate ServiceException or the non-200 NotFoundException, end
          // with guard.finish.
          boolean networkError = false;

        enterGuard();
        guard.start();
        try
        {
            // Blocks, sleeping a second at a time, until the background thread has opened the
            // connection or the wait gives up with NotFoundException.
            ConnectionThread ct = openConnection();
            connection = ct.connection;
            exitGuard();
            /* write request */
             ByteArrayOutputStream buffer = new ByteArrayOutputStream();
             // The whole call is encoded into memory first so the same bytes are both MACed into
             // the header and written as the body.
             HessianOutput out = new HessianOutput(buffer);
             out.startCall("handleRequest");
             out.writeObject(request);
             out.endMap();

             byte[] data = buffer.toByteArray();

             // Headers go on before getCertificate below, since getSecurityInfo on an
             // HttpsConnection still in setup starts the connection, and before openOutputStream,
             // after which MIDP ignores setRequestProperty.
             attachRequestMac(request, connection, data);

          // the certificate is checked before the request goes out
          if (isUseHttps(this) && !navigation.isRim() && connectivity.isHccEnabled())
          {
              // Runs only for HTTPS, when navigation.isRim() is false and the HCC flag is on; the
              // check results and the thread's own error text are joined, and any non-empty text
              // aborts.
              String errorMessage = "";
              Certificate cert = ct.getCertificate();
              if (cert != null)
              {
                  errorMessage += describeCertificateProblems(cert);
              }
              // Read after getCertificate because that call clears this field and sets it again
              // only when no certificate could be obtained.
              errorMessage += ct.errorMessage;

              if (!errorMessage.equals(""))
              {
                  throw new ServiceException(4, 
                          errorMessage + "The application is currently in offline mode.");
              }
          }

             os = connection.openOutputStream();
             os.write(data);


             /* read response */
              if (connection.getResponseCode() != HttpConnection.HTTP_OK)
               {
                 connection.getResponseMessage();
                 // Because networkError stays false here, a bad status ends with guard.finish,
                 // unlike a network failure.
                 throw new NotFoundException();
               }

             is = connection.openInputStream();
             // getLength gives -1 without a Content-Length header, and readFully then reads until
             // end of stream.
             byte[] content = readFully(is, (int)connection.getLength());

             // Checked on the raw bytes before decoding; a failed check does not stop decoding, it
             // only makes the authenticated flag false.
             boolean valid = verifyResponseMac(request, connection, content);

             exitGuard();

             ObjectReader reader = new ObjectReader(
                         new ByteArrayInputStream(content));
              reader.startReply();

              // The reply must decode to a Hashtable; any other type fails the cast with a
              // ClassCastException, which is not an IOException and so also ends with
              // guard.finish.
              Hashtable rsp = (Hashtable)reader.readObject();
              reader.completeReply();

              exitGuard();
              response = ServerResponse.fromHashtable(rsp);
              response.put("authenticated", new Boolean(valid));
        }
        catch (IOException e)
        {
            networkError = true;
            e.printStackTrace();
             throw new NotFoundException();
        }
        finally
        {
            // network failures are reported separately from all other outcomes
            if (networkError) {
            	guard.stop();
            }else {
            	guard.finish();
            }
            // Runs on every path; any of the three may still be null if the failure came before it
            // was opened.
            closeQuietly(connection, os, is);
        }
        return response;
      }

    
    /**
     * Types 100 and 210 count as authenticated with no MAC at all, the same types attachRequestMac
     * never signs; other actionable requests pass only if FT-HMAC base64-decodes to
     * store.computeMac over the body, and non-actionable requests or a missing header give false.
     */
    private boolean verifyResponseMac(
            RemoteModelRequest request, HttpConnection connection, byte[] content)
            throws IOException {
        boolean response = false;

        if ((request.requestType == 100) || 
        		(request.requestType == 210)) {
            response = true;
        }
        else if (request.isActionable())
        {
            String headerField = connection.getHeaderField("FT-HMAC");

            if (null != headerField) {
                byte[] mac = store.computeMac(content);
                byte[] expected = Base64Codec.decode(headerField.trim());
                if (ArrayUtils.areEqual(expected, mac)) {
                    response = true;
                }
            }
        }

        return response;
    }

     /**
      * Signs exactly the set of requests verifyResponseMac checks: actionable ones other than
      * types 100 and 210, with the body MAC sent base64-encoded in FT-HMAC.
      */
     private void attachRequestMac(
              RemoteModelRequest requestModel, HttpConnection connection, byte[] content)
               throws IOException {
            if (requestModel.isActionable()
            		&& requestModel.requestType != 100
            		&& requestModel.requestType != 210) {
                byte[] mac = store.computeMac(content);
                String headerValue = Base64Codec.encode(mac);
                connection.setRequestProperty("FT-HMAC", headerValue);
            }
        }

     /**
      * With a known length it reads chunks of at most 4096 bytes until that many arrive or the
      * stream ends early, returning what arrived; length 10000 reads 4096, 4096, then 1808. With
      * zero or less it reads single bytes until end of stream.
      */
     private static byte[] readFully(InputStream in, int length) throws IOException
      {
          int read = 0;
          int buflen;
          byte[] buffer;

          if (length <= 0)
          {
              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              while ((read = in.read()) != -1)
              {
                  baos.write(read);
              }
              return baos.toByteArray();
          }
          else
          {
              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              buffer = new byte[Math.min(length, 4096)];

              while (true)
              {
                  buflen = Math.min(buffer.length, length - read);
                  if (buflen <= 0)
                  {
                      break;
                  }
                  int count = in.read(buffer, 0, buflen);
                  if (count == -1)
                  {
                      break;
                  }
                  baos.write(buffer, 0, count);
                  read += count;
              }
              return baos.toByteArray();
          }
      }

     /**
      * Starts the opening thread and waits in two phases: when navigation.isRim() is false it
      * first sleeps up to 60 one-second rounds while the connectivity value for the scheme stays
      * -1, then it gives the thread up to 5 more seconds, or 60 when isRim() is true.
      */
     private ConnectionThread openConnection()
    {
        ConnectionThread ct = new ConnectionThread();

        ct.start();

        String name;
        if (isUseHttps(this))
        {
            name = "javax.microedition.io.Connector.https";
        }
        else
        {
            name = "javax.microedition.io.Connector.http";
        }

        int attempts = 0;

        if (!navigation.isRim())
        {
            while (!ct.isConnected()
                    && connectivity.getInt(name) == -1
                    && attempts < 60)
            {
                try
                {

                    Thread.sleep(1000);
                    attempts++;
                }
                catch (InterruptedException ie)
                {
                    throw new NotFoundException();
                }
            }

            // Tested whether or not the loop ended by connecting, so a value of 0 fails even when
            // the thread already has a connection.
            if (connectivity.getInt(name) == 0)
            {
                throw new NotFoundException();
            }

            // attempts equals 60 only when the loop used every round.
            if (attempts == 60)
            {
                throw new NotFoundException();
            }
        }

        attempts = 0;
         int max = 5;
          if (navigation.isRim()) 
           {
             max = 60;
           }
          while (!ct.isConnected() && attempts < max) 
           {
             try 
              {
                Thread.sleep(1000);
                attempts++;
              }
             catch (InterruptedException ie) 
              {
                throw new NotFoundException();
              }
           }
       // Also covers a failure inside run: its NotFoundException ends only the background thread
       // and leaves connection null, which surfaces here.
       if (!ct.isConnected()) {
           throw new NotFoundException();
       }
       return ct;
    }

    /**
     * Closes output, then input, then the connection, swallowing each IOException so one failed
     * close does not skip the later ones.
     */
    private static void closeQuietly(HttpConnection connection, OutputStream os, InputStream is)
     {

        if (os != null)
         {
          try 
           { os.close(); }
          catch (IOException ignore) { }
         }
        
        if (is != null)
        {
            try { is.close(); }
            catch (IOException ignore) { }
        }
        
        if (connection != null)
         {
          try
           {connection.close();}
          catch (IOException ignore) {}
         }
     }

    /**
     * Opens the connection off the calling thread so openConnection can poll it with a timeout;
     * run writes connection, the caller reads it through isConnected, and errorMessage carries
     * certificate retrieval problems back to sendRequest.
     */
    private final class ConnectionThread extends Thread
    {
        public HttpConnection connection;
        private Certificate certificate;
        public String errorMessage;

        ConnectionThread()
        {
            this.connection = null;
            this.certificate = null;
            this.errorMessage = "";
        }

        /**
         * Fetched lazily on the first HTTPS call and cached; every exception from getSecurityInfo
         * is swallowed, and a null result leaves Messages.get(204) in errorMessage. On plain HTTP
         * it returns null and leaves errorMessage alone.
         */
        public final Certificate getCertificate()
        {
            if (isUseHttps(HttpTransport.this) && this.certificate == null)
            {
                HttpsConnection conn;

                errorMessage = "";

                conn = (HttpsConnection)this.connection;

                try
                {
                    this.certificate = conn.getSecurityInfo().getServerCertificate();
                }
                catch (CertificateException ce)
                {

                }
                catch (Exception e)
                {

                }
                finally
                {
                    if (this.certificate == null)
                    {
                        errorMessage = Messages.get(204);
                    }
                }
            }
            return certificate;
        }

        /**
         * The connection is published only after POST is set, so isConnected never reports a
         * connection whose method is still unset.
         */
        public final void run()
         {
          HttpConnection conn = null;
           String url, scheme;

           scheme = "https";
            url = scheme + "://" + "gateway.example" + "/ftap" 
		                    + "/mobileclient/hessianMobileClientRemoteModel";
            
           try
            {
             conn = (HttpConnection) Connector.open(url);
             conn.setRequestMethod(HttpConnection.POST);
            }
           catch (IOException ioe)
            {
             ioe.printStackTrace();
             throw new NotFoundException(); 
            }

            this.connection = conn;
         }

        public final boolean isConnected() {
            if (this.connection == null) return false;
            else return true; 
        }
    }

    /**
     * Static accessor taking the transport explicitly, so ConnectionThread can pass
     * HttpTransport.this.
     */
    public static boolean isUseHttps(HttpTransport transport)
     {
       return transport.useHttps; 
     }

}
