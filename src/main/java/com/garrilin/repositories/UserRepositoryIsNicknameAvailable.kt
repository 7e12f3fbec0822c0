package com.garrilin.repositories

import com.garrilin.api.RetrofitManager
import com.garrilin.utils.UserUtil
import retrofit2.HttpException

//Returns true if available, false if not available, null if error
suspend fun isNicknameAvailable(nickname: String): Boolean? {
    return try {
        // getOrThrow() turns a failed result into an exception, so only a successful lookup
        // reaches the false below.
        RetrofitManager.getInstance().apiAuthInterface.validateNickname("YOUR_RESELLER_ID", nickname, UserUtil.accountProfileId).getOrThrow()

        //If no call fails, it means the nickname is taken, return false
        false
    } catch (ex: Exception) {
        //Else, if a HttpException is caught, return true if it's "404" (nickname available), otherwise return null (error)
        if (ex is HttpException && ex.code() == 404)
            true
        else
            null
    }
}
