/*
 * Declares a licensing and account-binding lifecycle. create and destroy bracket use, and
 * isAuthority starts the authorization check. saveAuthority, restoreAuthority and deleteAuthority
 * manage stored binding parameters as strings, and confirmAuthority submits an account and
 * password. Every method returns void, so no outcome comes back through these signatures.
 */
package com.telsario.penEngine.sdk.authority;

public interface AuthorityInterface {
    /*******************************
     *
     * @function Initializing Authorized Packages
     */
    void create();
    /*******************************
     *
     * @function Destroy the authorized package
     */
    void destroy();
    /******************************
     *
     * @function Initiate authorization
     */
    void isAuthority();
    /******************************
     *
     * @function Store binding parameters
     * @param param string to save
     */
    void saveAuthority(String param);
    /******************************
     *
     * @function Restore binding parameters
     * @param param Parameters required for re-acquisition
     */
    void restoreAuthority(String param);
    /******************************
     *
     * @function delete binding parameters
     */
    void deleteAuthority();
    /******************************
     *
     * @function Confirm binding
     * @param account account
     * @param password password
     */
    void confirmAuthority(String account, String password);
}
