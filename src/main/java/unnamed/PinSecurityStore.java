/*
 * Holds a subscriber's PIN-protected keys and the packed security-data block that stores them, and
 * counts failed PIN attempts toward a lockout. The block has a five-byte header of section offsets
 * followed by the salt, the session key encrypted under the PIN, the salt encrypted under the
 * session key, a salt-encrypted attempt count and the offline key encrypted under the PIN.
 * authenticate derives candidate keys from the PIN and accepts one when decrypting the server
 * section with it yields the salt, then recovers the offline key; login runs the same check but
 * rolls the key state back afterwards. The offline and online states, each 0, 1 or 2, choose which
 * counters getTotalAttempts adds up, and checkLockout throws ServiceException 3 once that total
 * reaches 3.
 */
package unnamed;

final public class PinSecurityStore
{
    private CryptoEngine crypto;

    
    /**
     * sessionKey is the key recovered from the key section, or onlineKey from initialize;
     * offlineKey the one from the offline section. decryptWithKey refuses to run while sessionKey
     * is null, and computeMac falls back to the salt while offlineKey is null.
     */
    private byte[] sessionKey, offlineKey, salt;

    /**
     * A non-null block blocks both initialize and loadSecurityData, and buildSecurityData reuses
     * it unless stale is set.
     */
    private byte[] securityData = null;

    
    /**
     * Filled together by derivePinState: pin is the raw PIN, pinDigits the first two decimal
     * characters of its hex digest, and maskHigh and maskLow two-character codes for each PIN
     * digit.
     */
    private char[] maskLow, maskHigh, pin, pinDigits;

    
    /**
     * enteredPin is the PIN of the latest authenticate call; storedPin is the last PIN accepted by
     * setPin or a successful completeLogin, and lets authenticate return early when both states
     * are 2.
     */
    private String enteredPin = null, storedPin = null;
    /**
     * baseAttempts comes from the block's counter section; offlineAttempts and onlineAttempts
     * count invalidations since the last reset; failedAttempts counts wrong PINs in login and is
     * cleared by any successful login or authenticate.
     */
    private int baseAttempts = 0, offlineAttempts = 0, onlineAttempts = 0,
            failedAttempts = 0;
    
    /**
     * setPin and successful checks set 2, the invalidate methods set 1, and authenticate drops
     * offline 2 to 0 before rechecking.
     */
    private int offlineState = 0, onlineState = 0;
    /**
     * locked is set by login after three failures and by lock, and cleared only by unlock; stale
     * makes buildSecurityData rebuild the whole block instead of only patching the counter.
     */
    private boolean locked = false, stale = false;
    
    public PinSecurityStore()
    {
        crypto = new CryptoEngine();
    }

    
    /**
     * Supplies the keys and salt for a new block and is allowed only while no block is held.
     */
    public final synchronized void initialize(byte[] offlineKey, 
                                              byte[] onlineKey, byte[] salt)
    {
        if (securityData != null)
        {
            throw new IllegalStateException("initialize shouldn't be called " +
                    "when rawSecurityData already exists.");
        }

        this.offlineKey = offlineKey;
        this.sessionKey = onlineKey;
        this.salt = salt;
    }

    
    /**
     * derivePinState validates the PIN and assigns its fields only after every check, so a bad PIN
     * throws here before stale, the states or storedPin change.
     */
    public final synchronized void setPin(char[] pin)
    {
        /* initialize state */
        derivePinState(pin);
        // Stale plus both states at 2 make the next buildSecurityData encrypt under the new PIN
        // and let authenticate accept this PIN by plain comparison.
        stale = true;
        offlineState = 2;
        onlineState = 2;
        storedPin = String.valueOf(pin);
    }

    /**
     * Lays out header, salt, key, server, counter and offline sections; with a 16-byte salt and
     * sections of 32, 32, 16 and 32 bytes the header is 5, 21, 53, 85, 101 and the block is 133
     * bytes. Offsets are stored in one byte each, so the layout only reads back while every offset
     * stays below 256.
     */
    public final synchronized byte[] buildSecurityData()
    {
        if (!stale && securityData != null)
        {
            // Fast path: only the attempt count has changed, so its new ciphertext overwrites the
            // old counter bytes in place, which requires it to be as long as the old one.
            int attemptOffset = readCounterOffset();
            byte[] encAttemptArray = encryptAttemptCount();
            System.arraycopy(encAttemptArray, 0, securityData, attemptOffset,
                    encAttemptArray.length);

            return securityData;
        }

        byte[] encKey = crypto.encryptWithPin(pin, salt, sessionKey);
        // The server section is the salt encrypted under the session key; authenticate later
        // accepts a candidate key only if decrypting it gives the salt back.
        byte[] encServer = crypto.encrypt(sessionKey, salt);
        byte[] encAttemptArray = encryptAttemptCount();
        byte[] encOffline = crypto.encryptWithPin(pin, salt, offlineKey);

        byte[] newSecurityData = new byte[5 + salt.length + encKey.length +
                encServer.length + encAttemptArray.length + encOffline.length];

        int keyOffset 
                = 5 + salt.length;

        int serverOffset 
                = keyOffset + encKey.length;

        int attemptOffset 
                = serverOffset + encServer.length;

        int offlineOffset 
                = attemptOffset + encAttemptArray.length;

        newSecurityData[0] 
                = (byte)5;
        
        newSecurityData[1] 
                = (byte)keyOffset;

        newSecurityData[2] 
                = (byte)serverOffset;
        
        newSecurityData[3] 
                = (byte)attemptOffset;
        
        newSecurityData[4] 
                = (byte)offlineOffset;
        
        System.arraycopy(salt, 0, newSecurityData, 5, salt.length);
        System.arraycopy(encKey, 0, newSecurityData, keyOffset, encKey.length);
        System.arraycopy(encServer, 0, newSecurityData, serverOffset,
                encServer.length);
        System.arraycopy(encAttemptArray, 0, newSecurityData, attemptOffset,
                encAttemptArray.length);
        System.arraycopy(encOffline, 0, newSecurityData, offlineOffset,
                encOffline.length);

        securityData = newSecurityData;
        stale = false;

        return securityData;
    }

    /**
     * Order matters: the salt must be loaded first because loadAttemptCount decrypts the counter
     * with a salt-derived key; checkLockout then throws ServiceException 3 at once if the total is
     * already 3 or more.
     */
    public final synchronized void loadSecurityData(byte[] securityData)
    {
        if (this.securityData != null)
        {
            throw new IllegalStateException("setSecurityData shouldn't " +
                    "be called when rawSecurityData already exists.");
        }

        this.securityData = securityData;
        loadSalt();
        loadAttemptCount();
        checkLockout();
    }

    /**
     * Only drops the block reference; keys, salt and counters remain, and initialize or
     * loadSecurityData may then be called again.
     */
    public final synchronized void clearSecurityData()
    {
        securityData = null;
    }

    public final byte[] getSalt()
    {
        return salt;
    }

    public final synchronized byte[] encryptWithKey(byte[] content)
    {
        return crypto.encrypt(sessionKey, content);
    }

    public final synchronized byte[] decryptWithKey(byte[] content)
    {
        if (sessionKey == null)
        {
            throw new IllegalStateException(
                    "The subscriber is not logged in. " +
                            "Accessing enrypted data is not allowed.");
        }
        
        return crypto.decrypt(sessionKey, content);
    }

    public final String getDeviceId()
    {
        return crypto.newToken();
    }

    /**
     * The key comes from the salt alone, so data encrypted this way, such as the attempt counter,
     * can be read without the PIN.
     */
    public final synchronized byte[] encryptWithSalt(byte[] content)
    {
        if (salt == null)
        {
            throw new IllegalStateException(
                    "Can't call this method when salt is null");
        }

        byte[] saltKey = crypto.deriveKey(salt);

        return crypto.encrypt(saltKey, content);
    }

    public final synchronized byte[] decryptWithSalt(byte[] content)
    {
        if (salt == null)
        {
            throw new IllegalStateException("Illegal security state.");
        }

        byte[] saltKey = crypto.deriveKey(salt);
        return crypto.decrypt(saltKey, content);
    }

    /**
     * HttpTransport signs requests and verifies replies with this, so the same bytes give a
     * different MAC once a PIN has unlocked the offline key.
     */
    public final synchronized byte[] computeMac(byte[] content)
    {
        return (offlineKey != null)
             ? crypto.hmac(offlineKey, content)
             : crypto.hmac(salt, content);
    }

    /**
     * Checks a PIN without keeping what authenticate changes: states, keys, entered PIN and
     * PIN-derived arrays are saved and restored in finally, even if authenticate throws. Only
     * failedAttempts survives, reset on success and incremented on failure, and the third failure
     * locks the store and throws ServiceException 3.
     */
    public final synchronized boolean login(char[] pin)
    {
        boolean output = false;
               
        // store original state
        int offlineState = this.offlineState;
        boolean stale = this.stale;
        byte[] offlineKey = this.offlineKey;
        byte[] onlineKey  = this.sessionKey;
        String enteredPin = this.enteredPin;
        char[] savedPin = this.pin;
        char[] pinDigits = this.pinDigits;
        char[] maskHigh = this.maskHigh;
        char[] maskLow = this.maskLow;

        
        try 
        {
           output = authenticate(pin, false);
           
        } 
        finally 
         {
              /* restore the original state */
              this.offlineState = offlineState;
              this.stale = stale;
              this.offlineKey = offlineKey;
              this.sessionKey = onlineKey;
              this.enteredPin = enteredPin;
              this.pin = savedPin;
              this.pinDigits = pinDigits;
              this.maskHigh = maskHigh;
              this.maskLow = maskLow;
         }
        
        if(output)
         {
           // reset the counter
            failedAttempts = 0;
         }
        else 
         {
           // count the wrong pin
           failedAttempts++; 
           if(failedAttempts >= 3)
            {
                locked = true;
                throw new ServiceException(3);
            }
           
         }
           
        return output;
    }

    /**
     * Returns true early when both states are 2 and the PIN equals storedPin; otherwise it tries,
     * in order, the PIN with the full iteration count, pinDigits with one iteration, then maskHigh
     * with one iteration, each accepted when the server section decrypts to the salt.
     */
    public final synchronized boolean authenticate(char[] pin, boolean saltFallback)
    {
        boolean authenticated = false;
        char[] secret;

        // Set before any check, even when locked or rejected; a later successful completeLogin
        // copies it to storedPin.
        enteredPin = String.valueOf(pin);

        if (locked)
            throw new ServiceException(3);

        if(storedPin != null 
		   && offlineState == 2 
		   && onlineState == 2 
		   && storedPin.compareTo(enteredPin) == 0)
         { return true; }
        
        // With this drop, a rejected PIN leaves offline state 0, or 1 when saltFallback
        // invalidates the session.
        if (offlineState == 2)
        {
            offlineState = 0;
        }

        try 
         {
          derivePinState(pin);
         } 
          catch (IllegalArgumentException badPinSet) 
         {
          if (saltFallback)
           { invalidateOfflineSession(); }
          return false;
         }

        int iterations = CryptoEngine.PIN_ITERATIONS;
        sessionKey = deriveKey(this.pin, iterations);
        // decryptServerBlock gives null when the wrong key makes decryption fail, so a wrong
        // candidate simply fails the comparison with the salt.
        if (!ArrayUtils.areEqual(salt, decryptServerBlock()))
        {
            // security data written before: the key under two digits of the PIN's hash, and one
            // PBKDF2 iteration throughout
            iterations = 1;
            sessionKey = deriveKey(pinDigits, iterations);
        }

        // Repeated against whichever key is current; if the first attempt matched it matches again
        // and iterations stays at the full count.
        if (ArrayUtils.areEqual(salt, decryptServerBlock()))
        {
            offlineState = 2;
            authenticated = true;
            secret = this.pin;
            // matched the earlier form, so the security data has to be rebuilt
            if (iterations == 1) stale = true;
        }
        else
        {
            // Reached only after the pinDigits attempt failed, so iterations is 1; the session key
            // comes from maskHigh while the offline key below is decrypted with maskLow.
            sessionKey = deriveKey(maskHigh, iterations);
            if (ArrayUtils.areEqual(salt, decryptServerBlock()))
            {
                offlineState = 2;
                authenticated = true;
                secret = maskLow;
                // matched the mask-derived key, so the security data has to be rebuilt
                 stale = true;
            }
            else if (saltFallback)
            {
                invalidateOfflineSession();
                secret = null;
            }
            else
            {
                secret = null;
            }
        }

        if (authenticated)
        {
            // The offline key is decrypted with the same secret and iteration count that unlocked
            // the session key.
            updateOfflineKey(secret, iterations);
            failedAttempts = 0;
        }
        return authenticated;
    }

    /**
     * Success marks online state 2, clears the invalidation counters and adopts the entered PIN;
     * failure drops both keys and counts an online attempt.
     */
    public final synchronized void completeLogin(boolean success)
    {
        if (success)
        {
            onlineState = 2;
            resetCounters();
            storedPin = enteredPin;
        }
        else
        {
            invalidateOnlineSession();
        }
    }

    /**
     * Always ends by throwing ServiceException 9 after dropping the keys and setting locked, so
     * callers get that exception as the normal outcome.
     */
    public final synchronized void lock()
    {
        invalidateOnlineSession();
        locked = true;
        throw new ServiceException(9);
    }

    public final synchronized void unlock()
    {
        locked = false;
        resetCounters();
    }

    /**
     * Unlike invalidateOnlineSession this also runs checkLockout, so an offline failure that
     * brings the total to 3 throws ServiceException 3 immediately.
     */
    private void invalidateOfflineSession()
    {
        offlineKey = null;
        sessionKey = null;
        offlineState = 1;
        offlineAttempts++;

        checkLockout();
    }

    private void invalidateOnlineSession()
    {
        offlineKey = null;
        sessionKey = null;
        onlineState = 1;
        onlineAttempts++;
    }

    private void resetCounters()
    {
        baseAttempts = 0;
        offlineAttempts = 0;
        onlineAttempts = 0;
    }

    private void checkLockout()
    {
        if (getTotalAttempts() >= 3)
        {
            throw new ServiceException(3);
        }
    }

    /**
     * One byte encrypted with the salt-derived key, so loadSecurityData can read the count back
     * before any PIN is entered.
     */
    private byte[] encryptAttemptCount()
    {
        return encryptWithSalt(new byte[]{(byte)getTotalAttempts()});
    }

    
    public final int getFailedAttempts()
    {
        return failedAttempts;
    }

    /**
     * Locked always reports 3. Both states 0 give baseAttempts; online 0 with offline 1 or 2 adds
     * offlineAttempts; online 1 adds all three; online 2 gives only offlineAttempts. For example
     * offline 2, online 1 with one attempt in each counter gives 3.
     */
    public final int getTotalAttempts()
    {
        if (locked)
        {
            return 3;
        }
        if (offlineState == 0 && onlineState == 0)
        {
            return baseAttempts;
        }
        else if (offlineState == 1 && onlineState == 0)
        {
            return baseAttempts + offlineAttempts;
        }
        else if (offlineState == 2 && onlineState == 0)
        {
            return baseAttempts + offlineAttempts;
        }
        else if (offlineState == 2 && onlineState == 1)
        {
            return baseAttempts + offlineAttempts + onlineAttempts;
        }
        else if ((offlineState == 1 || offlineState == 0) && onlineState == 1)
        {
            return baseAttempts + offlineAttempts + onlineAttempts;
        }
        else if (offlineState == 2 && onlineState == 2)
        {
            return offlineAttempts;
        }
        else if ((offlineState == 1 || offlineState == 0)
                && onlineState == 2)
        {
            return offlineAttempts;
        }
        else
        {
            throw new IllegalStateException(
                    "encountered unexpected sequence of " +
                            "offlineLoginState and onlineLoginState.");
        }
    }

    /**
     * Decrypts the key section with the given secret and iteration count, giving a candidate
     * session key for authenticate to test.
     */
    private byte[] deriveKey(char[] secret, int iterations)
    {
        byte[] key = readKeySection();
        return crypto.decryptWithPin(secret, salt, key, iterations);
    }

    private byte[] readKeySection()
    {
        return readSection(readKeyOffset(), readKeyLength());
    }

    private void updateOfflineKey(char[] secret, int iterations)
    {
        byte[] rawOfflineKey = readOfflineSection();
        
        offlineKey = crypto.decryptWithPin(secret, salt, rawOfflineKey, iterations);
    }

    private byte[] readOfflineSection()
    {
        return readSection(readOfflineOffset(), readOfflineLength());
    }

    private void loadAttemptCount()
    {
        baseAttempts = decryptWithSalt(readCounterSection())[0];
    }

    private byte[] readCounterSection()
    {
        return readSection(readCounterOffset(), readCounterLength());
    }

    /**
     * Section lengths are differences between consecutive header offsets, and the offline section
     * runs to the end of the block.
     */
    private byte[] readSection(int offset, int length)
    {
        byte[] data = new byte[length];
        System.arraycopy(securityData, offset, data, 0, length);
        return data;
    }

    private void loadSalt()
    {
        salt = readSection(readSaltOffset(), readSaltLength());
    }

    
    /**
     * The & 0xff reads each header byte as 0 to 255 instead of a negative value; buildSecurityData
     * writes 5 here.
     */
    private int readSaltOffset()
    {
        return securityData[0] & 0xff;
    }

    private int readSaltLength()
    {
        return readKeyOffset() - readSaltOffset();
    }

    private byte[] readServerSection()
    {
        return readSection(readServerOffset(), readServerLength());
    }

    private int readServerOffset()
    {
        return securityData[2] & 0xff;
    }

    private int readServerLength()
    {
        return readCounterOffset() - readServerOffset();
    }

    /**
     * A ProtocolError from a wrong key is swallowed and null is returned instead.
     */
    private byte[] decryptServerBlock()
    {
        byte[] encServer = readServerSection();
        byte[] decServer = null;
        
        try       { decServer = crypto.decrypt(sessionKey, encServer); }
        catch (ProtocolError wrongKey) { }
        
        return decServer;
    }

    private int readKeyOffset()
    {
        return securityData[1] & 0xff;
    }

    private int readKeyLength()
    {
        return readServerOffset() - readKeyOffset();
    }

    private int readCounterOffset()
    {
        return securityData[3] & 0xff;
    }

    private int readCounterLength()
    {
        return readOfflineOffset() - readCounterOffset();
    }

    private int readOfflineOffset()
    {
        return securityData[4] & 0xff;
    }

    private int readOfflineLength()
    {
        return securityData.length - readOfflineOffset();
    }

    /**
     * Requires exactly six characters, each '0' to '9'; PIN 270000 gives maskHigh "010100000000"
     * and maskLow "001100000000". All four fields are assigned only after the checks pass.
     */
    private void derivePinState(char[] pin)
    {
        if (!(pin.length == 6))
        {
            throw new IllegalArgumentException(
                    "invalid password length");
        }

        StringBuffer maskH = new StringBuffer();
        StringBuffer maskL = new StringBuffer();
        StringBuffer hex = new StringBuffer();
        StringBuffer digits = new StringBuffer();
        String passwordString = new String(pin);

        // pinDigits takes the first two decimal characters of the lowercase hex digest and is
        // shorter if the hex holds fewer than two.
        byte[] hash = crypto.digest(passwordString.getBytes());
        for (int index = 0; index < hash.length; index++)
        {
            // Each byte becomes two lowercase hex characters, so 0x0a is padded to "0a".
            String hexByte = Integer.toHexString(hash[index] & 0xff);
            if (hexByte.length() == 1)
            {
                hexByte = new StringBuffer().append("0").append(hexByte).toString();
            }
            hex.append(hexByte);
        }

        int addedDigits = 0;

        for (int pc = 0; pc < hex.length(); pc++)
        {
            try
            {
                char current = hex.charAt(pc);
                if (Character.isDigit(current))
                {
                    digits.append(current);
                    addedDigits++;
                    if (addedDigits == 2)
                    {
                        break;
                    }
                }
            }
            catch (NumberFormatException nfe)
            {

            }
        }

        for (int x = 0; x < pin.length; x++)
        {
            switch (pin[x])
            {
                case '0':
                {
                    maskH.append("00");
                    maskL.append("00");
                    break;
                }
                case '1':
                {
                    maskH.append("00");
                    maskL.append("01");
                    break;
                }
                case '2':
                {
                    maskH.append("01");
                    maskL.append("00");
                    break;
                }
                case '3':
                {
                    maskH.append("01");
                    maskL.append("01");
                    break;
                }
                case '4':
                {
                    maskH.append("00");
                    maskL.append("10");
                    break;
                }
                case '5':
                {
                    maskH.append("00");
                    maskL.append("11");
                    break;
                }
                case '6':
                {
                    maskH.append("01");
                    maskL.append("10");
                    break;
                }
                case '7':
                {
                    maskH.append("01");
                    maskL.append("11");
                    break;
                }
                case '8':
                {
                    maskH.append("10");
                    maskL.append("00");
                    break;
                }
                case '9':
                {
                    maskH.append("10");
                    maskL.append("01");
                    break;
                }
                default:
                {
                    throw
                            new NestedRuntimeException(
                                    "Non-numeric pin character encountered."
                        );
                }
            }
        }
       this.pin = pin;
        
        this.pinDigits = new char[digits.length()];
        digits.getChars(0, digits.length(), this.pinDigits, 0);

        maskHigh = new char[maskH.length()];
        maskH.getChars(0, maskH.length(), this.maskHigh, 0);
        
        maskLow = new char[maskL.length()];
        maskL.getChars(0, maskL.length(), this.maskLow, 0);
    }

    
    /**
     * Unkeyed digest, used by HttpTransport to hash certificate issuer names.
     */
    public final byte[] computeHash(byte[] content)
     {
         return crypto.digest(content);
     }

    /**
     * HMAC under a caller-supplied key, independent of the keys held here.
     */
    public final byte[] hmacWithKey(byte[] key, byte[] content)
     {
         return crypto.hmac(key, content);
     }

}
