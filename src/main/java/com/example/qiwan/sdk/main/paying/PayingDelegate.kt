/*
 * A lazily created singleton holds the current payment listener. onPlayingParam stores it and
 * returns a fresh PlayingParamBuilder, getIPayListener reads it, and payingEnd clears it. Each
 * onPlayingParam call replaces the earlier listener.
 */
package com.example.qiwan.sdk.main.paying

class PayingDelegate private constructor() {
companion object{
    @JvmStatic
    fun getInstance():PayingDelegate{
        return mInstance ?: PayingDelegate().also {
            mInstance = it }
    }
    private var mInstance:PayingDelegate?=null
}




    private var mIPayListener:IPayListener?=null
    fun getIPayListener():IPayListener?{
        return mIPayListener
    }
    fun onPlayingParam( mIPayListener: IPayListener):PlayingParamBuilder{
        this.mIPayListener=mIPayListener
        return PlayingParamBuilder()
    }
    fun payingEnd(){
        mIPayListener=null
    }
}
