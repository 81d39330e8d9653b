// Stand-in for the com.ny.key account SDK's AccountCallBack (the SDK is not served by any registry
// reached here): the callback through which KeyInfro.getAcccount hands over the account keys.
package com.ny.key

abstract class AccountCallBack {
    abstract fun zijieInfro(ak: String?, sk: String?)
}
