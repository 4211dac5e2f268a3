/*
 * Fetching and parsing a bid are two separate calls. fetchBidFromNetwork builds a bid token and
 * request body, calls the remote source and returns only the raw payload string. parseBidPayload
 * later turns that string into a domain BidResponse. Both run on ioDispatcher, which defaults to
 * Dispatchers.IO but can be injected. Neither method catches exceptions, so token, network, parse
 * and mapping failures reach the caller.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.local.LocalDataSource
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.dto.bidPayload
import io.adn.sdk.internal.data.mapper.buildAdRequestBody
import io.adn.sdk.internal.data.mapper.mapToBidResponse
import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.repository.BidFetcherRepository
import io.adn.sdk.internal.domain.repository.BidTokenRepository
import io.adn.sdk.publisher.AdnAdPlacement
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class BidFetcherRepositoryImpl(
    private val remoteDataSource: RemoteDataSource,
    private val localDataSource: LocalDataSource,
    private val adJsonParser: AdJsonParser,
    private val bidTokenRepository: BidTokenRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BidFetcherRepository {

    override suspend fun fetchBidFromNetwork(placement: AdnAdPlacement): String {
        return withContext(ioDispatcher) {
            // The token is built first because the request body includes it.
            val bidToken = bidTokenRepository.buildBidToken(placement)
            val bodyParams = buildAdRequestBody(localDataSource, bidToken, placement)
            val bidResponseDto = remoteDataSource.fetchAd(bodyParams)
            bidResponseDto.bidPayload()
        }
    }

    override suspend fun parseBidPayload(
        placement: AdnAdPlacement,
        bidPayload: String,
    ): BidResponse {
        // The parser throws AdException for an empty payload and AdJsonParseException for
        // malformed JSON.
        return withContext(ioDispatcher) {
            val bidResponseDto = adJsonParser.parseBidResponse(bidPayload)
            mapToBidResponse(placement, bidResponseDto)
        }
    }
}
